/*
 * Stand-in for the native libraries libcocosdenshion.so and libgameDSO.so of the game: the Java
 * side only loads them; every native method lives in natives.c (libcocos2d.so).
 */
