// Stand-in for the host (Minecraft): the humanoid model (head, body, arms, legs).
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c;
    public ModelRenderer field_78115_e;
    public ModelRenderer field_78112_f;
    public ModelRenderer field_78113_g;
    public ModelRenderer field_78123_h;
    public ModelRenderer field_78124_i;

    public ModelBiped() {
        field_78116_c = new ModelRenderer(this, 0, 0).func_78789_a(-4F, -8F, -4F, 8, 8, 8);
        field_78115_e = new ModelRenderer(this, 16, 16).func_78789_a(-4F, 0F, -2F, 8, 12, 4);
        field_78112_f = new ModelRenderer(this, 40, 16).func_78789_a(-3F, -2F, -2F, 4, 12, 4);
        field_78112_f.func_78793_a(-5F, 2F, 0F);
        field_78113_g = new ModelRenderer(this, 40, 16).func_78789_a(-1F, -2F, -2F, 4, 12, 4);
        field_78113_g.func_78793_a(5F, 2F, 0F);
        field_78123_h = new ModelRenderer(this, 0, 16).func_78789_a(-2F, 0F, -2F, 4, 12, 4);
        field_78123_h.func_78793_a(-1.9F, 12F, 0F);
        field_78124_i = new ModelRenderer(this, 0, 16).func_78789_a(-2F, 0F, -2F, 4, 12, 4);
        field_78124_i.func_78793_a(1.9F, 12F, 0F);
    }

    /**
     * Swing, age and head angles are ignored in this stub, so the parts never move; vanilla's
     * ModelBiped sets each part's rotation from them before drawing.
     */
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        field_78116_c.func_78785_a(scale);
        field_78115_e.func_78785_a(scale);
        field_78112_f.func_78785_a(scale);
        field_78113_g.func_78785_a(scale);
        field_78123_h.func_78785_a(scale);
        field_78124_i.func_78785_a(scale);
    }
}
