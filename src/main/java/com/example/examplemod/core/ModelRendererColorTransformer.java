/*
 * Adds color hook calls to one model renderer class as it loads. For methods with descriptor (F)V
 * and a listed render name, it puts beforeModelRendererRender(this) at the start and
 * afterModelRendererRender() before every return. In every method, each GL11.glCallList(int) call
 * is wrapped with beforeModelRendererDisplayList(this) and afterModelRendererDisplayList().
 * Methods that already hold a hook are reported with an [already] tag instead of being patched
 * again.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class ModelRendererColorTransformer implements IClassTransformer {
    /**
     * Matched against either the loader's name or the transformed name.
     */
    private static final String TARGET_JBRA = "JinRyuu.JBRA.ModelRendererJBRA";

    private static final String HOOK_OWNER = "com/example/examplemod/client/HexHairHooks";
    private static final String GL11_OWNER = "org/lwjgl/opengl/GL11";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }

        if (!isTargetClass(name, transformedName)) {
            return basicClass;
        }

        try {
            // Logged on every visit before parsing, so the log shows the class was reached even if
            // patching then fails.
            System.out.println("[HexColorText] ModelRendererColorTransformer visiting name=" + name
                + " transformedName=" + transformedName);

            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            cr.accept(cn, 0);

            boolean patched = false;
            StringBuilder patchedMethods = new StringBuilder();

            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);

                boolean changed = false;
                // Combining (F)V with the name list selects render, renderWithRotation and
                // postRender, each in its func_ or readable form.
                boolean renderMethod = "(F)V".equals(mn.desc) && isTargetMethod(mn.name);
                // A single check on the before hook guards both the head and the tail injection,
                // so the pair is added together or not at all.
                if (renderMethod && !hasHook(mn, "beforeModelRendererRender")) {
                    injectBeforeHook(mn);
                    injectAfterHookOnReturns(mn);
                    changed = true;
                }

                // This runs for every method, not only render methods, so every glCallList in the
                // class gets wrapped.
                if (!hasHook(mn, "beforeModelRendererDisplayList")) {
                    if (injectDisplayListHooks(mn)) {
                        changed = true;
                    }
                }

                // A method also counts when it already held either hook; changed is then false, so
                // appendMethod tags it [already].
                if (changed || hasHook(mn, "beforeModelRendererRender") || hasHook(mn, "beforeModelRendererDisplayList")) {
                    patched = true;
                    appendMethod(patchedMethods, mn.name, mn.desc, !changed);
                }
            }

            if (!patched) {
                System.out.println("[HexColorText] ModelRendererColorTransformer found no target methods on " + transformedName);
                return basicClass;
            }

            // Injected calls deepen the stack and add code, so max stack and frames are
            // recomputed.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);

            System.out.println("[HexColorText] Patched ModelRenderer color hooks methods=" + patchedMethods.toString());
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] ModelRendererColorTransformer failed: " + t);
            t.printStackTrace();
            // On any failure the original bytes come back and the class loads without hooks.
            return basicClass;
        }
    }

    private static boolean isTargetClass(String name, String transformedName) {
        if (TARGET_JBRA.equals(transformedName) || TARGET_JBRA.equals(name)) {
            return true;
        }
        return false;
    }

    private static boolean isTargetMethod(String name) {
        if ("render".equals(name) || "func_78785_a".equals(name)) {
            return true;
        }
        if ("renderWithRotation".equals(name) || "func_78791_b".equals(name)) {
            return true;
        }
        if ("postRender".equals(name) || "func_78794_c".equals(name)) {
            return true;
        }
        return false;
    }

    private static void injectBeforeHook(MethodNode mn) {
        InsnList head = new InsnList();
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new MethodInsnNode(
            Opcodes.INVOKESTATIC,
            HOOK_OWNER,
            "beforeModelRendererRender",
            "(Ljava/lang/Object;)V",
            false
        ));

        mn.instructions.insertBefore(mn.instructions.getFirst(), head);
    }

    private static void injectAfterHookOnReturns(MethodNode mn) {
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            int op = insn.getOpcode();
            // A new list is built for each return, since an inserted list gives up its nodes.
            if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                InsnList tail = new InsnList();
                tail.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    HOOK_OWNER,
                    "afterModelRendererRender",
                    "()V",
                    false
                ));
                mn.instructions.insertBefore(insn, tail);
            }
            insn = next;
        }
    }

    private static boolean injectDisplayListHooks(MethodNode mn) {
        boolean patched = false;
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                // When glCallList is reached, its int argument is already on the stack; the before
                // hook pushes this and consumes it, leaving that int for glCallList.
                if (GL11_OWNER.equals(mi.owner) && "glCallList".equals(mi.name) && "(I)V".equals(mi.desc)) {
                    InsnList before = new InsnList();
                    before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    before.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        HOOK_OWNER,
                        "beforeModelRendererDisplayList",
                        "(Ljava/lang/Object;)V",
                        false
                    ));
                    mn.instructions.insertBefore(insn, before);

                    InsnList after = new InsnList();
                    after.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        HOOK_OWNER,
                        "afterModelRendererDisplayList",
                        "()V",
                        false
                    ));
                    // insert places the after call directly behind glCallList, and next was taken
                    // beforehand, so the walk resumes at the original following instruction.
                    mn.instructions.insert(insn, after);
                    patched = true;
                }
            }
            insn = next;
        }
        return patched;
    }

    /**
     * Matches owner and hook name only; the descriptor is not compared.
     */
    private static boolean hasHook(MethodNode mn, String hookName) {
        AbstractInsnNode insn = mn.instructions.getFirst();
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

    /**
     * Builds the log list, for example "render(F)V, func_78794_c(F)V[already]".
     */
    private static void appendMethod(StringBuilder sb, String name, String desc, boolean alreadyPatched) {
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(name).append(desc);
        if (alreadyPatched) {
            sb.append("[already]");
        }
    }
}
