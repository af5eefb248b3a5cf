// Stand-in for the host (Minecraft): collects quads' vertices (with colour and texture coordinates) and draws them
// with GL immediate mode.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    private final List<double[]> vertices = new ArrayList<double[]>();
    private boolean hasColor;
    private float r, g, b, a;
    private double u, v;

    /**
     * This stub just discards any collected vertices; vanilla throws IllegalStateException if
     * drawing has already started.
     */
    public void func_78382_b() {
        vertices.clear();
        hasColor = false;
    }

    public void func_78369_a(float r, float g, float b, float a) {
        hasColor = true;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public void func_78384_a(int rgb, int alpha) {
        func_78369_a((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F, (alpha & 255) / 255F);
    }

    /** Light for the next vertices; the stand-in world is fully lit. */
    public void func_78380_c(int brightness) {
    }

    public void func_78374_a(double x, double y, double z, double u, double v) {
        this.u = u;
        this.v = v;
        func_78377_a(x, y, z);
    }

    public void func_78377_a(double x, double y, double z) {
        vertices.add(new double[] {x, y, z, u, v, hasColor ? 1 : 0, r, g, b, a});
    }

    /**
     * This stub draws without any prior start; vanilla throws IllegalStateException when not
     * tessellating.
     */
    public int func_78381_a() {
        GL11.glBegin(GL11.GL_QUADS);
        for (double[] p : vertices) {
            if (p[5] != 0) GL11.glColor4f((float) p[6], (float) p[7], (float) p[8], (float) p[9]);
            GL11.glTexCoord2d(p[3], p[4]);
            GL11.glVertex3d(p[0], p[1], p[2]);
        }
        GL11.glEnd();
        int n = vertices.size();
        vertices.clear();
        return n;
    }
}
