/*
 * Builds every Sprite once, on the first getInstance call, pairing definition paths under /spx/
 * with images taken from the GameLogic singleton, so GameLogic's loading runs first if it has not
 * yet happened. It keeps one gem, one taskbar and one time-bomb sprite, seven butterfly sprites
 * that share one definition but each use their own image, and a grid of separate gem sprites. The
 * getters return the stored objects and arrays directly rather than copies.
 */
package unnamed;

/**
 * 精灵缓存：创建并保存游戏中用到的所有 unnamed.Sprite 对象，
 * 包括蝴蝶、宝石、计分板和时间炸弹。
 * 
 */
final public class SpriteCache {

    /**
     * 记分牌精灵
     */
    private Sprite taskbarSprite;

    /**
     * 蝴蝶精灵，共 7 只，每只使用各自的图片。
     */
    private Sprite[] butterflySprites = new Sprite[7];

    /**
     * 宝石精灵网格，网格中每个单元一个宝石精灵。
     */
    private Sprite[][] gemGrid = new Sprite[HqxbGameCanvas.GRID_COLS][HqxbGameCanvas.GRID_ROWS];

    /**
     * 单独的宝石精灵。
     */
    private Sprite gemSprite;

    /**
     * 时间炸弹精灵。
     */
    private Sprite timeBoomSprite;

    /**
     * 实例自身的唯一引用。
     * 
     */
    private static SpriteCache instance;

    /**
     * 创建所有 unnamed.Sprite 对象。
     * 
     */
    private SpriteCache()

    {
        initSprites();
    }

    /**
     * 返回 unnamed.SpriteCache 实例的引用
     * 
     * @return 精灵的缓存的活动的实例的引用
     */
    public static SpriteCache getInstance()

    {
        // Created lazily; later calls reuse the same sprites.
        if (instance == null) {
            instance = new SpriteCache();
        }
        return instance;
    }

    /**
     * 创建所有的精灵
     */
    private void initSprites()

    {
        // 宝石
        gemSprite = new Sprite("/spx/gem.sprite", GameLogic.getInstance().getGemImage());
        // 计分板条
        taskbarSprite = new Sprite("/spx/taskbar.sprite", GameLogic.getInstance().getTaskbarImage());
        // 时间炸弹
        timeBoomSprite = new Sprite("/spx/timeBoom.sprite", GameLogic.getInstance().getTimeBoomImage());
        // 蝴蝶

        for (int i = 0; i < butterflySprites.length; i++) {
            // Index i here matches index i of GameLogic's butterfly array; both arrays hold seven
            // entries.
            butterflySprites[i] = new Sprite("/spx/butterfly.sprite", GameLogic.getInstance().getButterflyImages()[i]);
        }

        // 宝石网格，每个单元一个宝石精灵
        for (int i = 0; i < HqxbGameCanvas.GRID_COLS; i++) {
            for (int j = 0; j < HqxbGameCanvas.GRID_ROWS; j++) {
                // Each cell gets a distinct Sprite object built from the same gem image, indexed
                // by column first, then row.
                gemGrid[i][j] = new Sprite("/spx/gem.sprite", GameLogic.getInstance().getGemImage());
            }
        }
    }

    /**
     * 获得计分板的精灵。
     * 
     * @return 计分板的精灵
     */
    public final Sprite getTaskbarSprite()

    {
        return taskbarSprite;
    }

    /**
     * 获得蝴蝶精灵
     * 
     * @return 蝴蝶精灵
     */
    public final Sprite[] getButterflySprites()

    {
        // The caller receives the internal array, so replacing an element changes the cache.
        return butterflySprites;
    }

    /**
     * 获得宝石精灵网格
     * 
     * @return 宝石精灵网格
     */
    public final Sprite[][] getGemGrid()

    {

        // The internal grid is returned, so callers share it with this cache.
        return gemGrid;

    }

    /**
     * 获得宝石精灵
     * 
     * @return 宝石精灵
     */
    public final Sprite getGemSprite()

    {

        return gemSprite;

    }

    /**
     * 时间炸弹精灵
     * 
     * @return 时间炸弹精灵
     */
    public final Sprite getTimeBoomSprite()

    {

        return timeBoomSprite;

    }
}
