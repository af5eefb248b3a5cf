// Stand-in for the host (Minecraft): a stack of one item type with metadata and NBT.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public int field_77994_a;
    private final Item item;
    private int meta;
    private NBTTagCompound tag;

    public ItemStack(Item item) {
        this(item, 1, 0);
    }

    public ItemStack(Item item, int size, int meta) {
        this.item = item;
        this.field_77994_a = size;
        this.meta = meta < 0 ? 0 : meta;
    }

    public ItemStack(Block block) {
        this(Item.func_150898_a(block), 1, 0);
    }

    public ItemStack(Block block, int size, int meta) {
        this(Item.func_150898_a(block), size, meta);
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_77960_j() {
        return meta;
    }

    public void setItemDamage(int damage) {
        this.meta = damage < 0 ? 0 : damage;
    }

    /**
     * A stack with no item gets 64 here, where Minecraft asks the item directly and so fails.
     */
    public int func_77976_d() {
        return item == null ? 64 : item.func_77639_j();
    }

    public boolean func_77942_o() {
        return tag != null;
    }

    public NBTTagCompound func_77978_p() {
        return tag;
    }

    public void func_77982_d(NBTTagCompound tag) {
        this.tag = tag;
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, meta);
        if (tag != null) copy.tag = (NBTTagCompound) tag.func_74737_b();
        return copy;
    }

    public String func_77977_a() {
        return item.func_77667_c(this);
    }

    public boolean func_82837_s() {
        return tag != null && tag.func_150297_b("display", 10) && tag.func_74775_l("display").func_150297_b("Name", 8);
    }

    /** Writes the stack; the stand-in keeps the item by its registry name. */
    public NBTTagCompound func_77955_b(NBTTagCompound out) {
        // The id is written as the item's registry name in a string and Damage as an int;
        // Minecraft writes the numeric item id, with Damage as a short.
        out.func_74778_a("id", String.valueOf(Item.field_150901_e.func_148750_c(item)));
        out.func_74774_a("Count", (byte) field_77994_a);
        out.func_74768_a("Damage", meta);
        if (tag != null) out.func_74782_a("tag", tag);
        return out;
    }

    /** The stack written by func_77955_b, or null when its item is unknown. */
    public static ItemStack func_77949_a(NBTTagCompound in) {
        Item item = (Item) Item.field_150901_e.func_82594_a(in.func_74779_i("id"));
        if (item == null) return null;
        ItemStack stack = new ItemStack(item, in.func_74771_c("Count"), in.func_74762_e("Damage"));
        if (in.func_150297_b("tag", 10)) stack.tag = in.func_74775_l("tag");
        return stack;
    }

    /** The custom name under display.Name, else the item's name. */
    public String func_82833_r() {
        if (tag != null && tag.func_150297_b("display", 10)) {
            NBTTagCompound display = tag.func_74775_l("display");
            if (display.func_150297_b("Name", 8)) return display.func_74779_i("Name");
        }
        return item == null ? "" : item.func_77653_i(this);
    }

    public void func_77972_a(int amount, EntityLivingBase user) {
        if (item != null) item.damage(this, amount, user);
    }

    public static boolean func_77970_a(ItemStack a, ItemStack b) {
        if (a == null || b == null) return a == b;
        return a.tag == null ? b.tag == null : a.tag.equals(b.tag);
    }

    public String toString() {
        return field_77994_a + "x" + (item == null ? "null" : item.func_77658_a()) + "@" + meta;
    }
}
