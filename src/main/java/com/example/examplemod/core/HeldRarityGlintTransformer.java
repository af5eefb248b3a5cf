/*
 * Rewrites the client item renderer class as it loads so that its item-rendering method calls
 * HeldRarityGlintHooks.renderRarityGlint with the method's entity, stack and int arguments.
 * transform selects the class by name and parses the bytes into a tree. It then picks a method by
 * name and one of four descriptors, and stops if the hook call is already there. Otherwise it
 * inserts the call at the last glDisable(RESCALE_NORMAL) call that findAnchor locates.
 * readPreviousInt and previousMeaningful let findAnchor read that call's constant argument while
 * skipping labels, line numbers and frames, and any failure returns the untouched bytes.
 */
package com.example.examplemod.core;

import cpw.mods.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class HeldRarityGlintTransformer implements IClassTransformer {
    /**
     * Compared with transformedName rather than name, so the check uses the mapped dotted class
     * name.
     */
    private static final String TARGET = "net.minecraft.client.renderer.ItemRenderer";
    private static final String HOOK_OWNER = "com/example/examplemod/client/HeldRarityGlintHooks";
    /**
     * Argument value that marks the anchor call; it exceeds 32767, the largest SIPUSH operand, so
     * compiled code pushes it with LDC, a case readPreviousInt handles.
     */
    private static final int RESCALE_NORMAL = 32826;

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // A null class body is passed through as null, and every class other than TARGET goes back
        // unchanged.
        if (basicClass == null) {
            return null;
        }
        if (!TARGET.equals(transformedName)) {
            return basicClass;
        }

        try {
            ClassNode classNode = new ClassNode();
            new ClassReader(basicClass).accept(classNode, 0);

            // Each descriptor exists in development names and mapped to runtime names, so matching
            // either form works in both environments; the four-argument form covers the overload
            // that also takes a render type.
            String descDev3 = "(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/item/ItemStack;I)V";
            String descRuntime3 = FMLDeobfuscatingRemapper.INSTANCE.mapMethodDesc(descDev3);
            String descDev4 = "(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/item/ItemStack;ILnet/minecraftforge/client/IItemRenderer$ItemRenderType;)V";
            String descRuntime4 = FMLDeobfuscatingRemapper.INSTANCE.mapMethodDesc(descDev4);
            boolean patched = false;

            for (MethodNode method : classNode.methods) {
                // Any of three names is accepted, and the descriptor check narrows the overload;
                // only the first method that passes both checks and has an anchor is patched.
                boolean nameOk = "renderItem".equals(method.name)
                        || "func_78443_a".equals(method.name)
                        || "a".equals(method.name);
                boolean descOk = descDev3.equals(method.desc)
                        || descRuntime3.equals(method.desc)
                        || descDev4.equals(method.desc)
                        || descRuntime4.equals(method.desc);
                if (!nameOk || !descOk) {
                    continue;
                }
                // A method that already holds the hook call ends the search, so loading the class
                // twice does not add a second call.
                if (alreadyPatched(method)) {
                    patched = true;
                    break;
                }

                AbstractInsnNode anchor = findAnchor(method);
                // Without an anchor this overload is skipped and the loop tries the next
                // candidate.
                if (anchor == null) {
                    continue;
                }

                // Slots 1, 2 and 3 are the entity, stack and int parameters because slot 0 of this
                // instance method is the receiver; both overloads share those first three, so one
                // hook descriptor fits either.
                InsnList hook = new InsnList();
                hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
                hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
                hook.add(new VarInsnNode(Opcodes.ILOAD, 3));
                hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                        "renderRarityGlint", descDev3, false));
                // The hook consumes its three pushed arguments and returns void, so the operand
                // stack is the same after it as before.
                method.instructions.insertBefore(anchor, hook);
                patched = true;
                break;
            }

            if (!patched) {
                return basicClass;
            }

            // Frames and max stack are recomputed because the inserted loads raise stack depth and
            // shift code offsets.
            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            classNode.accept(classWriter);
            System.out.println("[HexColorText] Patched ItemRenderer rarity glint hook.");
            return classWriter.toByteArray();
        } catch (Throwable error) {
            error.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Matches on owner and name only; the descriptor of an existing call is not checked.
     */
    private static boolean alreadyPatched(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode methodInsn = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(methodInsn.owner) && "renderRarityGlint".equals(methodInsn.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the whole method and overwrites found on each match, so the last
     * glDisable(RESCALE_NORMAL) wins: with two such calls the hook goes before the later one.
     * previousMeaningful returns a real instruction unchanged, so found is the glDisable call
     * itself and the hook lands between the pushed constant and the call. Null means no match.
     */
    private static AbstractInsnNode findAnchor(MethodNode method) {
        AbstractInsnNode found = null;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode methodInsn = (MethodInsnNode) insn;
            if ("org/lwjgl/opengl/GL11".equals(methodInsn.owner)
                    && "glDisable".equals(methodInsn.name)
                    && "(I)V".equals(methodInsn.desc)) {
                Integer arg = readPreviousInt(insn.getPrevious());
                if (arg != null && arg.intValue() == RESCALE_NORMAL) {
                    found = previousMeaningful(insn);
                }
            }
        }
        return found;
    }

    /**
     * Reads the int pushed just before start, skipping pseudo-instructions: an IntInsnNode gives
     * its operand, LDC gives an Integer constant, and ICONST_M1 to ICONST_5 give their value, e.g.
     * ICONST_3 minus ICONST_0 gives 3. Any other instruction yields null.
     */
    private static Integer readPreviousInt(AbstractInsnNode start) {
        AbstractInsnNode node = previousMeaningful(start);
        if (node == null) {
            return null;
        }
        if (node instanceof IntInsnNode) {
            return Integer.valueOf(((IntInsnNode) node).operand);
        }
        if (node instanceof LdcInsnNode && ((LdcInsnNode) node).cst instanceof Integer) {
            return (Integer) ((LdcInsnNode) node).cst;
        }
        int opcode = node.getOpcode();
        if (opcode == Opcodes.ICONST_M1) {
            return Integer.valueOf(-1);
        }
        if (opcode >= Opcodes.ICONST_0 && opcode <= Opcodes.ICONST_5) {
            return Integer.valueOf(opcode - Opcodes.ICONST_0);
        }
        return null;
    }

    /**
     * Walks backwards past labels, line numbers and frames; it returns start itself when that is a
     * real instruction and null once the list start is passed.
     */
    private static AbstractInsnNode previousMeaningful(AbstractInsnNode start) {
        AbstractInsnNode cur = start;
        while (cur != null && (cur.getType() == AbstractInsnNode.LABEL
                || cur.getType() == AbstractInsnNode.LINE
                || cur.getType() == AbstractInsnNode.FRAME)) {
            cur = cur.getPrevious();
        }
        return cur;
    }
}
