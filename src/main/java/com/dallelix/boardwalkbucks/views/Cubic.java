package com.dallelix.boardwalkbucks.views;

public class Cubic {

    // Cubic ease-out: fast at the start, slowing towards the end of the duration.
    public static float easeOut(float time, float start, float end, float duration) {
        // end is the change added to start: time 0 gives start, time duration gives start+end.
        return (float)(end * ((time = time / duration - 1.0f) * (time) * (time) + 1.0f) + start);
    }
}
