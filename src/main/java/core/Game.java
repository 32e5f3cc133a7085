package core;

import oops.framework.models.Screen;

/**
 * What a screen sees of the running game: its input and its files, and the screen it starts on.
 */
public interface Game {
    Input getInput();

    FileIO getFileIO();

    /**
     * GLGame calls this only once, when the first GL surface is created; later surfaces resume the
     * same screen.
     */
    Screen getStartScreen();
}
