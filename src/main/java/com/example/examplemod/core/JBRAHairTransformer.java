/*
 * Rewrites two classes at load time so that their hair and tail rendering calls out to static
 * hooks in HexHairHooks. transform routes ModelBipedDBC to patchModel and RenderPlayerJBRA to
 * patchRender. Each of these parses the bytes, lets patchModelClass or patchRenderClass insert
 * calls, and writes the class back only when something was inserted. Most inserted calls come in
 * begin/end pairs around existing draw calls or whole method bodies, so the hooks see a fixed
 * order: begin, the original draw, then end. Most insertions are guarded by alreadyPatched, which
 * looks for an existing call to the named hook, and any error leaves the original bytes in place.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JBRAHairTransformer implements IClassTransformer {
    /**
     * Both targets are matched against name as well as transformedName, so either spelling selects
     * them.
     */
    private static final String TARGET_MODEL = "JinRyuu.JBRA.ModelBipedDBC";
    private static final String TARGET_RENDER = "JinRyuu.JBRA.RenderPlayerJBRA";
    private static final String HOOK_OWNER = "com/example/examplemod/client/HexHairHooks";
    private static final String PLAYER_DESC = "Lnet/minecraft/client/entity/AbstractClientPlayer;";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        // This outer catch covers errors outside the two patch methods' own handlers; every path
        // that does not patch returns the original bytes.
        try {
            if (TARGET_MODEL.equals(transformedName) || TARGET_MODEL.equals(name)) {
                return patchModel(basicClass);
            }
            if (TARGET_RENDER.equals(transformedName) || TARGET_RENDER.equals(name)) {
                return patchRender(basicClass);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return basicClass;
    }

    /**
     * Parses, patches and writes the model class, returning the original array when
     * patchModelClass reports no change or anything throws.
     */
    private byte[] patchModel(byte[] basicClass) {
        try {
            ClassNode classNode = new ClassNode();
            new ClassReader(basicClass).accept(classNode, 0);
            boolean patched = patchModelClass(classNode);
            if (!patched) {
                return basicClass;
            }
            // Frames and max stack are recomputed because the injected pushes raise stack depth.
            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            classNode.accept(classWriter);
            System.out.println("[HexColorText] Patched JBRA hair code bridge.");
            return classWriter.toByteArray();
        } catch (Throwable error) {
            error.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Same flow as patchModel, applied to the render class with patchRenderClass and its own log
     * line.
     */
    private byte[] patchRender(byte[] basicClass) {
        try {
            ClassNode classNode = new ClassNode();
            new ClassReader(basicClass).accept(classNode, 0);
            boolean patched = patchRenderClass(classNode);
            if (!patched) {
                return basicClass;
            }
            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            classNode.accept(classWriter);
            System.out.println("[HexColorText] Patched JBRA hair color bridge.");
            return classWriter.toByteArray();
        } catch (Throwable error) {
            error.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Handles renderHairsV2 overloads that take the player type and renderHairs overloads that
     * take a String, returning true if any insertion happened in either.
     */
    private static boolean patchModelClass(ClassNode classNode) {
        boolean patchedAny = false;

        for (int i = 0; i < classNode.methods.size(); i++) {
            MethodNode method = classNode.methods.get(i);
            if ("renderHairsV2".equals(method.name)
                    && method.desc != null
                    && method.desc.indexOf(PLAYER_DESC) >= 0) {
                // Prepends a call that passes slot 9 (expected to hold the player), the String in
                // slot 2 and the ints in slots 4 and 5 to resolveHairCode. The result is stored
                // back into slot 2, so every later read of that parameter in the body sees the
                // resolved value.
                if (!alreadyPatched(method, "resolveHairCode")) {
                    InsnList inject = new InsnList();
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 9));
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    inject.add(new VarInsnNode(Opcodes.ILOAD, 4));
                    inject.add(new VarInsnNode(Opcodes.ILOAD, 5));
                    inject.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "resolveHairCode",
                            "(Lnet/minecraft/client/entity/AbstractClientPlayer;Ljava/lang/String;II)Ljava/lang/String;",
                            false));
                    inject.add(new VarInsnNode(Opcodes.ASTORE, 2));
                    method.instructions.insertBefore(method.instructions.getFirst(), inject);
                    patchedAny = true;
                }
                // Wraps each matching ModelRenderer render call in this method with before and
                // after callbacks.
                if (injectNodeCallbacks(method)) {
                    patchedAny = true;
                }
            } else if ("renderHairs".equals(method.name)
                    && method.desc != null
                    && method.desc.indexOf("Ljava/lang/String;") >= 0) {
                // Prepends a call that replaces the String in slot 2 with the result of
                // remapTailRenderTokenForActiveRender before the original body reads it.
                if (!alreadyPatched(method, "remapTailRenderTokenForActiveRender")) {
                    InsnList inject = new InsnList();
                    inject.add(new VarInsnNode(Opcodes.ALOAD, 2));
                    inject.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "remapTailRenderTokenForActiveRender",
                            "(Ljava/lang/String;)Ljava/lang/String;",
                            false));
                    inject.add(new VarInsnNode(Opcodes.ASTORE, 2));
                    method.instructions.insertBefore(method.instructions.getFirst(), inject);
                    patchedAny = true;
                }
                // On a fresh class this begin call is prepended after the remap block, so it runs
                // first and receives slot 2 before the remap replaces it.
                if (!alreadyPatched(method, "beginDirectTailBranch") && injectDirectTailBranch(method)) {
                    patchedAny = true;
                }
                // Guarded by beforeModelRendererRender alone: if that call is present, no render
                // callbacks are added here.
                if (!alreadyPatched(method, "beforeModelRendererRender") && injectNodeCallbacks(method)) {
                    patchedAny = true;
                }
            }
        }

        return patchedAny;
    }

    /**
     * Only renderEquippedItemsJBRA with a descriptor beginning with the player and a float is
     * patched, which puts the player in slot 1.
     */
    private static boolean patchRenderClass(ClassNode classNode) {
        boolean patchedAny = false;

        for (int i = 0; i < classNode.methods.size(); i++) {
            MethodNode method = classNode.methods.get(i);
            if (!"renderEquippedItemsJBRA".equals(method.name)
                    || method.desc == null
                    || !method.desc.startsWith("(" + PLAYER_DESC + "F)V")) {
                continue;
            }

            // A method that already holds either the color hook or the overlay hook is treated as
            // done and still counts as patched, so the class is rewritten even when nothing new is
            // inserted.
            if (alreadyPatched(method, "applyHairRenderColor") || alreadyPatched(method, "renderHairOverlayPass")) {
                patchedAny = true;
            } else if (injectColorAndOverlayBeforeHairDraw(method)) {
                patchedAny = true;
            }

            // Render callbacks are injected unless both the before and the after hook calls are
            // already present.
            boolean hasNodeCallbacks = alreadyPatched(method, "beforeModelRendererRender")
                    && alreadyPatched(method, "afterModelRendererRender");
            if (!hasNodeCallbacks && injectNodeCallbacks(method)) {
                patchedAny = true;
            }
        }

        return patchedAny;
    }

    /**
     * Walks the method, saving next before each insertion so code added after a call is not
     * rescanned. Each renderHairs call on the model class is bracketed by the tail pass pair. Each
     * renderHairsV2 call gets the color hook and the tail and hair begin calls before it; after it
     * come the hair end, both overlay passes, the tail end and a color reset. Values are read from
     * fixed local slots 1, 10, 13, 17, 20, 24 and 57, so a change in the target's local layout
     * makes these loads read other values or fail verification.
     */
    private static boolean injectColorAndOverlayBeforeHairDraw(MethodNode method) {
        boolean patchedAny = false;
        AbstractInsnNode insn = method.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if ("JinRyuu/JBRA/ModelBipedDBC".equals(mi.owner)
                        && "renderHairs".equals(mi.name)
                        && mi.desc != null
                        && mi.desc.indexOf("Ljava/lang/String;") >= 0) {
                    // Pushes the model from this.modelMain, the scale 0.0625F, the ints in slots
                    // 20 and 13, the player and the int in slot 24; the hook returns void, so the
                    // arguments already stacked for renderHairs stay in place beneath.
                    InsnList beforeTail = new InsnList();
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    beforeTail.add(new FieldInsnNode(
                            Opcodes.GETFIELD,
                            "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain",
                            "LJinRyuu/JBRA/ModelBipedDBC;"));
                    beforeTail.add(new LdcInsnNode(0.0625F));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    beforeTail.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    beforeTail.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    beforeTail.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "beginLiveTailRenderPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V",
                            false));
                    method.instructions.insertBefore(insn, beforeTail);

                    InsnList afterTail = new InsnList();
                    afterTail.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "endLiveTailRenderPass",
                            "()V",
                            false));
                    // insert places the end call directly after the draw call, so it runs once the
                    // draw returns.
                    method.instructions.insert(insn, afterTail);
                    patchedAny = true;
                }
                if ("JinRyuu/JBRA/ModelBipedDBC".equals(mi.owner)
                        && "renderHairsV2".equals(mi.name)
                        && mi.desc != null
                        && mi.desc.indexOf(PLAYER_DESC) >= 0) {
                    // Order matters: the color is set first, then the tail pass opens and the hair
                    // pass opens inside it; the after list closes them in reverse, with the
                    // overlays drawn between.
                    InsnList before = new InsnList();
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "applyHairRenderColor",
                            "(Lnet/minecraft/client/entity/AbstractClientPlayer;III)V",
                            false));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    before.add(new FieldInsnNode(
                            Opcodes.GETFIELD,
                            "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain",
                            "LJinRyuu/JBRA/ModelBipedDBC;"));
                    before.add(new LdcInsnNode(0.0625F));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "beginLiveTailRenderPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V",
                            false));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    before.add(new FieldInsnNode(
                            Opcodes.GETFIELD,
                            "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain",
                            "LJinRyuu/JBRA/ModelBipedDBC;"));
                    // Slot 57 holds the String given to beginLiveHairRenderPass here and to
                    // renderHairOverlayPass after the draw.
                    before.add(new VarInsnNode(Opcodes.ALOAD, 57));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    before.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    before.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    before.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "beginLiveHairRenderPass",
                            "(Ljava/lang/Object;Ljava/lang/String;IILnet/minecraft/client/entity/AbstractClientPlayer;I)V",
                            false));
                    method.instructions.insertBefore(insn, before);

                    // After the draw: close the hair pass, draw the hair overlay (with this
                    // renderer as an extra Object argument), draw the tail overlay, close the tail
                    // pass opened before the draw, then reset the color set by
                    // applyHairRenderColor.
                    InsnList after = new InsnList();
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "endLiveHairRenderPass",
                            "()V",
                            false));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new FieldInsnNode(
                            Opcodes.GETFIELD,
                            "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain",
                            "LJinRyuu/JBRA/ModelBipedDBC;"));
                    after.add(new LdcInsnNode(0.0625F));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 57));
                    // FCONST_0 supplies 0.0F as the fourth argument of renderHairOverlayPass.
                    after.add(new InsnNode(Opcodes.FCONST_0));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 10));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 17));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "renderHairOverlayPass",
                            "(Ljava/lang/Object;FLjava/lang/String;FIIIILjava/lang/Object;Lnet/minecraft/client/entity/AbstractClientPlayer;I)V",
                            false));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    after.add(new FieldInsnNode(
                            Opcodes.GETFIELD,
                            "JinRyuu/JBRA/RenderPlayerJBRA",
                            "modelMain",
                            "LJinRyuu/JBRA/ModelBipedDBC;"));
                    after.add(new LdcInsnNode(0.0625F));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 20));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    after.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    after.add(new VarInsnNode(Opcodes.ILOAD, 24));
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "renderTailOverlayPass",
                            "(Ljava/lang/Object;FIILnet/minecraft/client/entity/AbstractClientPlayer;I)V",
                            false));
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "endLiveTailRenderPass",
                            "()V",
                            false));
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "resetHairRenderColor",
                            "()V",
                            false));
                    method.instructions.insert(insn, after);
                    patchedAny = true;
                }
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Prepends beginDirectTailBranch with the receiver and the String in slot 2, and puts
     * endDirectTailBranch before each plain RETURN, so every normal exit closes the branch. An
     * exception leaving the method reaches no end call, and the result is true whenever this runs
     * because the prepend always happens.
     */
    private static boolean injectDirectTailBranch(MethodNode method) {
        boolean patchedAny = false;
        InsnList before = new InsnList();
        before.add(new VarInsnNode(Opcodes.ALOAD, 0));
        before.add(new VarInsnNode(Opcodes.ALOAD, 2));
        before.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                HOOK_OWNER,
                "beginDirectTailBranch",
                "(Ljava/lang/Object;Ljava/lang/String;)V",
                false));
        method.instructions.insertBefore(method.instructions.getFirst(), before);
        patchedAny = true;

        AbstractInsnNode insn = method.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            // Only the void RETURN opcode is matched; other return opcodes get no end call.
            if (insn.getOpcode() == Opcodes.RETURN) {
                InsnList after = new InsnList();
                after.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        HOOK_OWNER,
                        "endDirectTailBranch",
                        "()V",
                        false));
                method.instructions.insertBefore(insn, after);
                patchedAny = true;
            }
            insn = next;
        }
        return patchedAny;
    }

    /**
     * Finds each call with descriptor (F)V on either renderer owner named render, func_78785_a,
     * renderWithRotation or func_78791_b. It gives beforeModelRendererRender the renderer just
     * before that call and runs afterModelRendererRender just after it. Saving next first keeps
     * the loop from revisiting the inserted after call.
     */
    private static boolean injectNodeCallbacks(MethodNode method) {
        boolean patchedAny = false;
        AbstractInsnNode insn = method.instructions.getFirst();

        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (("JinRyuu/JBRA/ModelRendererJBRA".equals(mi.owner)
                        || "net/minecraft/client/model/ModelRenderer".equals(mi.owner))
                        && mi.desc != null
                        && "(F)V".equals(mi.desc)
                        && ("render".equals(mi.name)
                        || "func_78785_a".equals(mi.name)
                        || "renderWithRotation".equals(mi.name)
                        || "func_78791_b".equals(mi.name))) {
                    InsnList before = new InsnList();
                    // Duplicate (renderer, scale) and drop the scale copy, leaving the renderer for the hook
                    before.add(new InsnNode(Opcodes.DUP2));
                    // Trace: the stack [renderer, scale] becomes [renderer, scale, renderer,
                    // scale] after DUP2 and [renderer, scale, renderer] after POP, and the hook
                    // consumes the top renderer. DUP2 fits because both values take a single slot.
                    before.add(new InsnNode(Opcodes.POP));
                    before.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "beforeModelRendererRender",
                            "(Ljava/lang/Object;)V",
                            false));
                    method.instructions.insertBefore(insn, before);

                    InsnList after = new InsnList();
                    after.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK_OWNER,
                            "afterModelRendererRender",
                            "()V",
                            false));
                    method.instructions.insert(insn, after);
                    patchedAny = true;
                }
            }
            insn = next;
        }

        return patchedAny;
    }

    /**
     * Matches on owner and method name only, so any call to that hook, whatever its descriptor,
     * counts as already patched.
     */
    private static boolean alreadyPatched(MethodNode method, String hookName) {
        AbstractInsnNode insn = method.instructions.getFirst();
        while (insn != null) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(mi.owner) && hookName.equals(mi.name)) {
                    return true;
                }
            }
            insn = insn.getNext();
        }
        return false;
    }
}
