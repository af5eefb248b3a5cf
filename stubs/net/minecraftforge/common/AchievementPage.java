// Stand-in for the host (Forge): a named page of achievements.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.stats.Achievement;

public class AchievementPage {
    private static final List<AchievementPage> PAGES = new ArrayList<AchievementPage>();
    private final String name;

    /**
     * The achievements are dropped here, whereas Forge's page keeps them.
     */
    public AchievementPage(String name, Achievement... achievements) {
        this.name = name;
    }

    public static void registerAchievementPage(AchievementPage page) {
        for (AchievementPage p : PAGES) {
            if (p.name.equals(page.name)) throw new RuntimeException("Duplicate achievement page name \"" + page.name + "\"!");
        }
        PAGES.add(page);
    }
}
