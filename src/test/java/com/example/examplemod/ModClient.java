package com.example.examplemod;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.entity.player.EntityPlayerMP;
import org.lwjgl.opengl.Display;

/** One client start per test class (each runs in its own JVM): the client, its player on the integrated server,
 *  and input sent to the Display as X events. */
final class ModClient {
    static Minecraft mc;
    static EntityPlayerMP player;
    static Robot robot;

    private ModClient() {
    }

    static void start(String name) throws Exception {
        // Each test class runs in its own JVM, so one start per class. The game directory is named
        // after the player.
        mc = Main.start(name, new File("target/" + name));
        // The integrated server's first player list entry, the one this client joined as.
        player = mc.integratedServer().func_71203_ab().field_72404_b.get(0);
        robot = new Robot();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            // One logic tick and then one rendered frame, so the text drawn by the frame
            // (lastFrameText) follows the tick's state.
            mc.runTick();
            mc.frame(1.0F);
        }
    }

    /** A line typed at the console, as into the chat box. */
    static void type(String line) {
        mc.typed.add(line);
        // Three ticks give the line time to reach the integrated server and its reply time to come
        // back.
        ticks(3);
    }

    /** The text the last frame drew. */
    static String text() {
        return String.join("\n", mc.lastFrameText);
    }

    /** A left click at the GUI position (scale 2): an X mouse click on the Display. */
    static void clickAt(int x, int y) throws Exception {
        // GUI coordinates are doubled to screen pixels and offset by the window position. (10, 20)
        // becomes Display.x + 20, Display.y + 40.
        robot.mouseMove(Display.getX() + x * 2, Display.getY() + y * 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The robot's events reach the Display asynchronously. The pause lets them arrive before
        // the ticks poll input.
        Thread.sleep(100);
        ticks(2);
    }

    static void click(GuiButton b) throws Exception {
        clickAt(b.field_146128_h + 2, b.field_146129_i + 2);
    }

    /** The open screen's button with the label, or with the id when the label is null. */
    static GuiButton button(String label, int id) throws Exception {
        // The screen's button list is protected, so it is read by reflection.
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        f.setAccessible(true);
        for (Object o : (List) f.get(mc.field_71462_r)) {
            GuiButton b = (GuiButton) o;
            // With a null label the id decides. Otherwise the first button with an equal label
            // wins, and its id is ignored.
            if (label == null ? b.field_146127_k == id : label.equals(b.field_146126_j)) return b;
        }
        throw new AssertionError("no button " + label + "/" + id + " on " + mc.field_71462_r);
    }
}
