/*
 * Inserts static hook calls into a fixed set of GUI and button classes as they load, so that
 * chosen methods report when they are entered and when they return. transform filters by class
 * name. patchMethod picks methods by name and descriptor and routes each one to an inject method.
 * Those methods build short instruction lists that call the hook owner with the receiver, a phase
 * string and, for drawScreen and drawButton, two int arguments. The entry call goes before the
 * first instruction, and a fresh copy of the exit call goes before every return.
 */
package com.example.examplemod.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JRMCoreGuiDebugTransformer implements IClassTransformer {
    /**
     * Internal slash-separated name of the class that every injected call targets; each hook
     * descriptor takes an Object receiver, so one hook serves all patched classes.
     */
    private static final String HOOK_OWNER = "com/example/examplemod/client/JRMGuiDebugHooks";

    /**
     * Dotted class names compared in transform, whereas patchMethod compares the slash-separated
     * internal name read from the bytes.
     */
    private static final Set<String> TARGETS = new HashSet<String>();

    static {
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGui");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons00");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons01");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons02");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons03");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC1");
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;

        // transformedName is preferred, and name is only a fallback when it is null.
        String key = transformedName != null ? transformedName : name;
        if (!TARGETS.contains(key)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            // Flags 0 reads everything, including existing frames; the writer below recomputes
            // frames anyway.
            cr.accept(cn, 0);

            boolean patched = false;

            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);

                // patchMethod returns true both for methods it hooks now and for ones that already
                // carry the hook, so a class seen a second time is still rewritten and logged.
                if (patchMethod(cn.name, mn)) {
                    patched = true;
                }
            }

            // When no method matched, the original bytes are returned and the class is not
            // re-encoded.
            if (!patched) return basicClass;

            // The inserted calls push up to four values and add code before each return, so max
            // stack and stack map frames must be recomputed.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer patched " + key);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer failed for " + key + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Each pair of names accepts the func_ form and the readable form of one method, and the
     * descriptor keeps other overloads out. Returns false only when the method is not a target.
     */
    private static boolean patchMethod(String owner, MethodNode mn) {
        if ("JinRyuu/JRMCore/JRMCoreGui".equals(owner)) {
            if ("renderActionMenu".equals(mn.name) && "()V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onActionMenu")) return true;
                injectActionMenu(mn);
                return true;
            }
            return false;
        }

        if ("JinRyuu/JRMCore/JRMCoreGuiScreen".equals(owner)
                || "JinRyuu/JRMCore/JRMCoreGuiScreen2".equals(owner)) {
            // initGui and actionPerformed share the onGui hook and are told apart only by the
            // phase string.
            if (("func_73866_w_".equals(mn.name) || "initGui".equals(mn.name))
                    && "()V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onGui")) return true;
                injectGuiPhase(mn, "initGui");
                return true;
            }
            if (("func_73863_a".equals(mn.name) || "drawScreen".equals(mn.name))
                    && "(IIF)V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onGuiMouse")) return true;
                injectGuiMousePhase(mn, "drawScreen");
                return true;
            }
            if (("func_146284_a".equals(mn.name) || "actionPerformed".equals(mn.name))
                    && "(Lnet/minecraft/client/gui/GuiButton;)V".equals(mn.desc)) {
                if (alreadyPatched(mn, "onGui")) return true;
                injectGuiPhase(mn, "actionPerformed");
                return true;
            }
            return false;
        }

        // Only the button classes in the target set reach this point, because the branches above
        // return for the other three owners.
        if (("func_146112_a".equals(mn.name) || "drawButton".equals(mn.name))
                && "(Lnet/minecraft/client/Minecraft;II)V".equals(mn.desc)) {
            if (alreadyPatched(mn, "onButtonDraw")) return true;
            injectButtonDraw(mn);
            return true;
        }
        return false;
    }

    /**
     * The head list matches what buildOwnerPhaseCall("onActionMenu", "enter") would build, and the
     * exit call goes before each return.
     */
    private static void injectActionMenu(MethodNode mn) {
        InsnList head = new InsnList();
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "onActionMenu", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        InsnList tail = buildOwnerPhaseCall("onActionMenu", "exit");
        injectBeforeReturns(mn, tail);
    }

    /**
     * phaseBase becomes a dotted prefix, so initGui yields "initGui.enter" and "initGui.exit".
     */
    private static void injectGuiPhase(MethodNode mn, String phaseBase) {
        InsnList head = buildOwnerPhaseCall("onGui", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        InsnList tail = buildOwnerPhaseCall("onGui", phaseBase + ".exit");
        injectBeforeReturns(mn, tail);
    }

    private static void injectGuiMousePhase(MethodNode mn, String phaseBase) {
        // The first two int arguments of drawScreen are passed, so onGuiMouse sees their values at
        // entry and again at exit.
        InsnList head = buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        InsnList tail = buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".exit");
        injectBeforeReturns(mn, tail);
    }

    private static void injectButtonDraw(MethodNode mn) {
        // args: this(0), mc(1), mouseX(2), mouseY(3)
        InsnList head = new InsnList();
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        // Slots 2 and 3 are the two ints after the Minecraft reference in slot 1; loading slot 1
        // with ILOAD would not verify.
        head.add(new VarInsnNode(Opcodes.ILOAD, 2));
        head.add(new VarInsnNode(Opcodes.ILOAD, 3));
        head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "onButtonDraw", "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        // The exit list is built separately from head because inserting a list moves its nodes out
        // of it.
        InsnList tail = new InsnList();
        tail.add(new VarInsnNode(Opcodes.ALOAD, 0));
        tail.add(new LdcInsnNode("exit"));
        tail.add(new VarInsnNode(Opcodes.ILOAD, 2));
        tail.add(new VarInsnNode(Opcodes.ILOAD, 3));
        tail.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, "onButtonDraw", "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        injectBeforeReturns(mn, tail);
    }

    /**
     * Pushes this and the phase string, and the static call consumes both, so the stack is left as
     * found and any return value beneath stays intact.
     */
    private static InsnList buildOwnerPhaseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, hook, "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        return list;
    }

    /**
     * Loads slots 1 and 2 as ints, so it fits only methods whose first two parameters are ints,
     * such as (IIF)V.
     */
    private static InsnList buildOwnerPhaseMouseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(Opcodes.ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        list.add(new VarInsnNode(Opcodes.ILOAD, 1));
        list.add(new VarInsnNode(Opcodes.ILOAD, 2));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, hook, "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        return list;
    }

    private static void injectBeforeReturns(MethodNode mn, InsnList template) {
        AbstractInsnNode insn = mn.instructions.getFirst();
        while (insn != null) {
            AbstractInsnNode next = insn.getNext();
            int op = insn.getOpcode();
            // The range IRETURN to RETURN covers all six return opcodes. Exits by a thrown
            // exception get no exit call.
            if (op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                // A clone is made for each return because a node belongs to one list, and
                // insertBefore empties the list it is given.
                mn.instructions.insertBefore(insn, cloneInsnList(template));
            }
            insn = next;
        }
    }

    /**
     * Compares owner and hook name but not descriptor, so any existing call counts; this stops a
     * second pass from adding duplicate calls.
     */
    private static boolean alreadyPatched(MethodNode mn, String hookName) {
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

    private static InsnList cloneInsnList(InsnList src) {
        InsnList out = new InsnList();
        // The templates hold only variable, constant and call instructions with no labels, so an
        // empty label map is enough.
        Map<LabelNode, LabelNode> labels = new HashMap<LabelNode, LabelNode>();
        for (AbstractInsnNode cur = src.getFirst(); cur != null; cur = cur.getNext()) {
            out.add(cur.clone(labels));
        }
        return out;
    }
}
