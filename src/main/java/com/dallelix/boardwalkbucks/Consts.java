/*
 * String keys shared by the activities: broadcast actions for database updates and image
 * downloads, plus Intent extra names. Interface fields are implicitly public static final, whether
 * or not the modifiers are written.
 */
package com.dallelix.boardwalkbucks;

public interface Consts {
	public static final String ACTION_START_UPDATING = "action_start_updating";
	public static final String ACTION_END_UPDATING = "action_end_updating";
	public static final String ACTION_FAIL_UPDATING = "action_fail_updating";
	
	String ACTION_IMAGE_DOWNLOADED_FINISHED = "action_image_downloaded_finished";
	String ACTION_IMAGE_DOWNLOADED_FAILED = "action_image_downloaded_failed";
	
	String EXTRA_DETAILS = "extra_details";
	String EXTRA_FILE_NAME = "extra_file_name";
	public static final String EXTRA_DB_VERSION = "extra_db_version";
	public static final String EXTRA_COUPONS = "extra_coupons";
	public static final String EXTRA_TITLE = "extra_title";
}
