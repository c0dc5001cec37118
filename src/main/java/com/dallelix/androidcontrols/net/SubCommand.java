package com.dallelix.androidcontrols.net;

/**
 * A request run before or after a Command's own request; its result is handed back to that
 * Command through handlePreCommand or handlePostCommand.
 */
public abstract class SubCommand extends Command {
}
