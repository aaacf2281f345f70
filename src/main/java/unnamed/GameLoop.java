/*
 * Background Runnable that calls getInstance on GameLogic and ImageCache, once.
 */
package unnamed;

final class GameLoop implements Runnable {
    GameLoop(GameView gameView) {
    }

    public final void run() {
        GameLogic.getInstance();
        ImageCache.getInstance();
    }
}
