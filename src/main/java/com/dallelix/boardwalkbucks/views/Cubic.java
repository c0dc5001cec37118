package com.dallelix.boardwalkbucks.views;

public class Cubic {

    // Cubic ease-out: fast at the start, slowing towards the end of the duration.
    public static float easeOut(float time, float start, float change, float duration) {
        // time 0 gives start, time duration gives start+change.
        return change * ((time = time / duration - 1.0f) * time * time + 1.0f) + start;
    }
}
