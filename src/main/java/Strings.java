/**
 * The texts in English and Russian. Keys are the English texts themselves, so get returns the key
 * unchanged in English and its Russian counterpart otherwise.
 */
public class Strings {

    /**
     * 0 English, 1 Russian.
     */
    public int locint;
    /**
     * English texts that also serve as the lookup keys. get compares them with equals and pairs
     * index i with ru[i], so both arrays must keep the same order and length.
     */
    public static final String[] keys = {
        "Continue", "New Game", "Help", "Options", "HI-SCORES", "About", "Exit",
        "Sound", "Vibration", "Local", "Online", "View", "Record", "Menu", "Level",
        "You have ", " scores.", "Enter your name:", "Loading...",
        "Connection is not available", "Empty"
    };
    /**
     * Translations are matched to keys by index: keys[13] "Menu" pairs with ru[13] "Меню".
     */
    public static final String[] ru = {
        "Продолжить", "Новая игра", "Помощь", "Настройки", "РЕКОРДЫ", "Об игре", "Выход",
        "Звук", "Вибрация", "Локальные", "Онлайн", "Смотреть", "Записать", "Меню", "Уровень",
        "У вас ", " очков.", "Введите имя:", "Загрузка...",
        "Нет соединения", "Пусто"
    };
    /**
     * The help lines per language: the controls, each short enough for the 128-px screen.
     */
    public static String[][] help = {
        {
            "4, 6 - walk",
            "2, 8 - climb",
            "1, 3 - jump",
            "5 - strike, fire",
            "# - weapon",
            "2 - throw the",
            "   hook",
            "Left soft key -",
            "   menu",
            "Right soft key -",
            "   help",
            "Coins give score,",
            "bonuses ammo.",
            "Beat the boss",
            "to open the",
            "next level."
        },
        {
            "4, 6 - идти",
            "2, 8 - лезть",
            "1, 3 - прыжок",
            "5 - удар, огонь",
            "# - оружие",
            "2 - бросить",
            "   кошку",
            "Левая софт-",
            "   клавиша - меню",
            "Правая софт-",
            "   клавиша -",
            "   помощь",
            "Монеты дают",
            "очки, бонусы -",
            "патроны.",
            "Победи босса,",
            "чтобы открыть",
            "новый уровень."
        }
    };

    public String get(String key) {
        // In English the key is returned without any search. Otherwise the search is linear and
        // stops at the first equal key; for example, get("Menu") with locint 1 finds index 13 and
        // returns ru[13].
        if (locint != 0) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(key)) {
                    return ru[i];
                }
            }
        }
        // A key absent from keys comes back unchanged in both languages, so a text with no
        // translation shows in English.
        return key;
    }

    public void setLocale(String loc) {
        // Only the exact string "ru" selects Russian. Any other value, a null or a code such as
        // "ru-RU" gives English, and calling equals on the literal keeps a null loc from throwing.
        if ("ru".equals(loc)) {
            locint = 1;
        } else {
            locint = 0;
        }
    }
}
