/*
 * Receives a tween's start, each new x and y value, and its finish.
 */
package com.lge.simplehome;

interface TweenCallback {
    void onTweenStarted();
    void onTweenValueChanged(float valX, float valY);
    void onTweenFinished();
}
