/*
 * Builds a dragon model as separate, unparented parts, and each render method draws one part or
 * pair with no transform of its own. Positioning and any repetition of the neck, body and tail
 * pieces are left to the caller. Every part pivots at the origin, so each box's place comes only
 * from its own offsets. animateHead and renderArm write rotation values that persist on the parts,
 * so animateHead must run before renderJaw and renderWhiskers for its pose to show.
 */
package com.example.examplemod.client.render;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class ModelHexDragon extends ModelBase {

    private final ModelRenderer head;
    private final ModelRenderer snout;
    private final ModelRenderer jaw;
    private final ModelRenderer hornLeft;
    private final ModelRenderer hornRight;
    private final ModelRenderer eyeLeft;
    private final ModelRenderer eyeRight;
    private final ModelRenderer whiskerLeft;
    private final ModelRenderer whiskerRight;

    private final ModelRenderer neckSegment;
    private final ModelRenderer bodySegment;
    private final ModelRenderer bellyPlate;
    private final ModelRenderer dorsalFin;

    private final ModelRenderer armUpper;
    private final ModelRenderer armLower;
    private final ModelRenderer claw;

    private final ModelRenderer tailSegment;
    private final ModelRenderer tailFin;

    public ModelHexDragon() {
        // Both values are set before any ModelRenderer is created from this model.
        this.field_78090_t = 96;
        this.field_78089_u = 64;

        head = new ModelRenderer(this, 0, 0);
        head.func_78789_a(-4.5F, -4.0F, -5.5F, 9, 8, 9);
        head.func_78793_a(0.0F, 0.0F, 0.0F);

        snout = new ModelRenderer(this, 0, 18);
        snout.func_78789_a(-3.0F, -2.3F, -11.0F, 6, 4, 7);
        snout.func_78793_a(0.0F, 0.0F, 0.0F);

        jaw = new ModelRenderer(this, 0, 30);
        jaw.func_78789_a(-3.2F, 1.5F, -10.6F, 6, 2, 7);
        jaw.func_78793_a(0.0F, 0.0F, 0.0F);

        // Left and right parts mirror each other across x = 0. The horns span 2 to 4 and -4 to -2
        // with opposite field_78808_h tilts of 0.22, and the eyes and whiskers follow the same
        // pattern.
        hornLeft = new ModelRenderer(this, 38, 0);
        hornLeft.func_78789_a(2.0F, -10.0F, -4.2F, 2, 8, 2);
        hornLeft.func_78793_a(0.0F, 0.0F, 0.0F);
        hornLeft.field_78808_h = 0.22F;
        hornLeft.field_78795_f = -0.12F;

        hornRight = new ModelRenderer(this, 46, 0);
        hornRight.func_78789_a(-4.0F, -10.0F, -4.2F, 2, 8, 2);
        hornRight.func_78793_a(0.0F, 0.0F, 0.0F);
        hornRight.field_78808_h = -0.22F;
        hornRight.field_78795_f = -0.12F;

        eyeLeft = new ModelRenderer(this, 56, 0);
        eyeLeft.func_78789_a(2.35F, -2.1F, -5.95F, 1, 1, 1);
        eyeLeft.func_78793_a(0.0F, 0.0F, 0.0F);

        eyeRight = new ModelRenderer(this, 60, 0);
        eyeRight.func_78789_a(-3.35F, -2.1F, -5.95F, 1, 1, 1);
        eyeRight.func_78793_a(0.0F, 0.0F, 0.0F);

        whiskerLeft = new ModelRenderer(this, 38, 10);
        whiskerLeft.func_78789_a(3.1F, -0.4F, -9.0F, 1, 1, 13);
        whiskerLeft.func_78793_a(0.0F, 0.0F, 0.0F);

        whiskerRight = new ModelRenderer(this, 38, 24);
        whiskerRight.func_78789_a(-4.1F, -0.4F, -9.0F, 1, 1, 13);
        whiskerRight.func_78793_a(0.0F, 0.0F, 0.0F);

        // The neck, body and tail boxes are roughly centred on the origin, with their long side
        // along z.
        neckSegment = new ModelRenderer(this, 0, 42);
        neckSegment.func_78789_a(-2.5F, -2.4F, -4.5F, 5, 5, 9);
        neckSegment.func_78793_a(0.0F, 0.0F, 0.0F);

        bodySegment = new ModelRenderer(this, 30, 38);
        bodySegment.func_78789_a(-3.2F, -3.0F, -5.2F, 6, 6, 11);
        bodySegment.func_78793_a(0.0F, 0.0F, 0.0F);

        bellyPlate = new ModelRenderer(this, 66, 38);
        bellyPlate.func_78789_a(-2.45F, 1.9F, -5.35F, 5, 2, 11);
        bellyPlate.func_78793_a(0.0F, 0.0F, 0.0F);

        dorsalFin = new ModelRenderer(this, 70, 0);
        dorsalFin.func_78789_a(-0.6F, -5.2F, -2.0F, 1, 4, 4);
        dorsalFin.func_78793_a(0.0F, 0.0F, 0.0F);

        armUpper = new ModelRenderer(this, 70, 10);
        armUpper.func_78789_a(-0.8F, 0.0F, -0.8F, 2, 7, 2);
        armUpper.func_78793_a(0.0F, 0.0F, 0.0F);

        armLower = new ModelRenderer(this, 80, 10);
        armLower.func_78789_a(-0.7F, 0.0F, -0.7F, 2, 6, 2);
        armLower.func_78793_a(0.0F, 0.0F, 0.0F);

        claw = new ModelRenderer(this, 70, 22);
        claw.func_78789_a(-1.6F, 5.3F, -1.4F, 4, 2, 4);
        claw.func_78793_a(0.0F, 0.0F, 0.0F);

        tailSegment = new ModelRenderer(this, 0, 56);
        tailSegment.func_78789_a(-1.7F, -1.7F, -5.0F, 3, 3, 10);
        tailSegment.func_78793_a(0.0F, 0.0F, 0.0F);

        tailFin = new ModelRenderer(this, 30, 56);
        tailFin.func_78789_a(-0.5F, -3.4F, -1.4F, 1, 3, 3);
        tailFin.func_78793_a(0.0F, 0.0F, 0.0F);
    }

    /**
     * Jaw rotation is clamped at zero, so negative input leaves the jaw at rest. Sway is added on
     * the left and subtracted on the right around a base of 0.32, so sway 0.1 gives 0.42 and
     * -0.42.
     */
    public void animateHead(float jawOpen, float whiskerSway) {
        jaw.field_78795_f = Math.max(0.0F, jawOpen);
        whiskerLeft.field_78796_g = 0.32F + whiskerSway;
        whiskerRight.field_78796_g = -0.32F - whiskerSway;
        whiskerLeft.field_78795_f = 0.08F;
        whiskerRight.field_78795_f = 0.08F;
    }

    public void renderHeadCore(float scale) {
        head.func_78785_a(scale);
    }

    public void renderSnout(float scale) {
        snout.func_78785_a(scale);
    }

    public void renderJaw(float scale) {
        jaw.func_78785_a(scale);
    }

    public void renderHorns(float scale) {
        hornLeft.func_78785_a(scale);
        hornRight.func_78785_a(scale);
    }

    public void renderEyes(float scale) {
        eyeLeft.func_78785_a(scale);
        eyeRight.func_78785_a(scale);
    }

    public void renderWhiskers(float scale) {
        whiskerLeft.func_78785_a(scale);
        whiskerRight.func_78785_a(scale);
    }

    public void renderNeckSegment(float scale) {
        neckSegment.func_78785_a(scale);
    }

    public void renderBodySegment(float scale) {
        bodySegment.func_78785_a(scale);
    }

    public void renderBellyPlate(float scale) {
        bellyPlate.func_78785_a(scale);
    }

    public void renderDorsalFin(float scale) {
        dorsalFin.func_78785_a(scale);
    }

    /**
     * side multiplies every field_78808_h value, so 1 and -1 give mirrored arms from the same
     * parts. With side 1 and swing 1, the upper arm gets 0.38 and 0.18 and the lower arm 0.26 and
     * 0.22. All three pieces share the origin pivot, so the lower arm and claw turn about that
     * point rather than the upper arm's end. Drawing two arms takes two calls, and each call
     * overwrites the previous pose.
     */
    public void renderArm(float scale, float side, float swing) {
        armUpper.field_78808_h = side * (0.28F + swing * 0.1F);
        armUpper.field_78795_f = 0.1F + swing * 0.08F;
        armLower.field_78808_h = side * (0.34F - swing * 0.08F);
        armLower.field_78795_f = 0.32F - swing * 0.1F;
        claw.field_78808_h = side * 0.16F;
        claw.field_78795_f = 0.18F;

        armUpper.func_78785_a(scale);
        armLower.func_78785_a(scale);
        claw.func_78785_a(scale);
    }

    public void renderTailSegment(float scale) {
        tailSegment.func_78785_a(scale);
    }

    public void renderTailFin(float scale) {
        tailFin.func_78785_a(scale);
    }
}
