// Stand-in for the host (Minecraft): the held item in the first-person pass, a square tinted by its item as on screens.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class ItemRenderer {
    private final Minecraft mc;

    public ItemRenderer(Minecraft mc) {
        this.mc = mc;
    }

    /** The first-person pass: the player's held item at the lower right of the view, in front of the world. */
    public void func_78440_a(float partial) {
        ItemStack held = mc.field_71439_g.func_71045_bC();
        if (held == null) return;
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.25F, -0.36F, -0.9F);
        GL11.glRotatef(-30.0F, 0.0F, 1.0F, 0.0F);
        GL11.glScalef(0.3F, 0.3F, 0.3F);
        GL11.glDisable(GL11.GL_LIGHTING);
        func_78443_a(mc.field_71439_g, held, 0);
        GL11.glPopMatrix();
    }

    /** Draws the stack in the current transform as the unit square, with normals rescaled while it draws. */
    public void func_78443_a(EntityLivingBase entity, ItemStack stack, int renderPass) {
        GL11.glPushMatrix();
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        int rgb = (String.valueOf(Item.field_150901_e.func_148750_c(stack.func_77973_b())) + stack.func_77960_j()).hashCode();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, 1.0F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3f(0.0F, 0.0F, 0.0F);
        GL11.glVertex3f(1.0F, 0.0F, 0.0F);
        GL11.glVertex3f(1.0F, 1.0F, 0.0F);
        GL11.glVertex3f(0.0F, 1.0F, 0.0F);
        GL11.glEnd();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        GL11.glPopMatrix();
    }
}
