package com.ixtatec.assistant;

public class Constants {

    /**
     * The game that this assistant serves.
     */
    public static final String GAME_PACKAGE_NAME = "zombie.survival.craft.z";
}
