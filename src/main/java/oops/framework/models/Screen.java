package oops.framework.models;

import core.Game;

/**
 * One screen of a game. update and present run once a frame on the GL thread; resume runs each
 * time the GL surface is created, pause when the activity pauses and dispose when it finishes.
 */
public abstract class Screen {
    /**
     * The game the screen belongs to; input and files come through it.
     */
    protected final Game game;

    public Screen(Game game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    /**
     * Runs on every surface creation, the first included, so it must cope with running many times.
     */
    public abstract void resume();

    public abstract void dispose();
}
