// Stand-in for the host (Minecraft): an entity with a position, box, motion, id, watched data and Forge's custom data.
package net.minecraft.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70126_B;
    public float field_70127_C;
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public boolean field_70122_E;
    public boolean field_70123_F;
    public boolean field_70124_G;
    public boolean field_70133_I;
    public float field_70143_R;
    public boolean field_70160_al;
    public int field_70173_aa;
    /** Ticks of immunity after a hit; vanilla enforces it, this stand-in does not. */
    public int field_70172_ad;
    public boolean field_70128_L;
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    public int field_71093_bK;
    public boolean field_70145_X;
    public boolean field_70158_ak;
    protected DataWatcher field_70180_af = new DataWatcher();
    private int entityId = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private final NBTTagCompound customEntityData = new NBTTagCompound();
    private boolean sneaking;
    private boolean invisible;
    private int fireTicks;

    /**
     * Vanilla's constructor first adds watched ids 0 (a byte of flags such as burning, sneaking
     * and invisible) and 1 (air); here the watcher starts empty and those flags are fields.
     */
    public Entity(World world) {
        this.field_70170_p = world;
        func_70088_a();
    }

    /** The entity's own watched values are added here. */
    protected void func_70088_a() {
    }

    /** The entity's own NBT, read and written with the world's save (the stand-in saves no world). */
    protected void func_70037_a(NBTTagCompound nbt) {
    }

    protected void func_70014_b(NBTTagCompound nbt) {
    }

    protected void func_70105_a(float width, float height) {
        field_70130_N = width;
        field_70131_O = height;
        field_70121_D.field_72336_d = field_70121_D.field_72340_a + width;
        field_70121_D.field_72334_f = field_70121_D.field_72339_c + width;
        field_70121_D.field_72337_e = field_70121_D.field_72338_b + height;
    }

    public boolean func_82150_aj() {
        return invisible;
    }

    public void func_82142_c(boolean invisible) {
        this.invisible = invisible;
    }

    public DataWatcher func_70096_w() {
        return field_70180_af;
    }

    public int func_145782_y() {
        return entityId;
    }

    /** The client takes the server's id for its copy of an entity. */
    public void func_145769_d(int id) {
        entityId = id;
    }

    public UUID func_110124_au() {
        return uuid;
    }

    protected void setUniqueID(UUID uuid) {
        this.uuid = uuid;
    }

    public NBTTagCompound getEntityData() {
        return customEntityData;
    }

    public String func_70005_c_() {
        return getClass().getSimpleName();
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public void func_70095_a(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        float w = field_70130_N / 2.0F;
        field_70121_D.func_72324_b(x - w, y, z - w, x + w, y + field_70131_O, z + w);
    }

    public void func_70080_a(double x, double y, double z, float yaw, float pitch) {
        field_70177_z = yaw;
        field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    public void func_70106_y() {
        field_70128_L = true;
    }

    public float func_70047_e() {
        return 0.0F;
    }

    /** The unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 func_70040_Z() {
        float yaw = field_70177_z * (float) Math.PI / 180.0F;
        float pitch = field_70125_A * (float) Math.PI / 180.0F;
        double c = Math.cos(pitch);
        return Vec3.func_72443_a(-Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public Vec3 func_70676_i(float partialTicks) {
        // partialTicks is ignored; vanilla blends the last and current yaw and pitch for values
        // other than 1.
        return func_70040_Z();
    }

    /** Moves by the offset (the stand-in world has no collision boxes). */
    public void func_70091_d(double dx, double dy, double dz) {
        // onGround, the collision flags and fall distance are left unchanged, unlike in vanilla's
        // move.
        func_70107_b(field_70165_t + dx, field_70163_u + dy, field_70161_v + dz);
    }

    public float func_70032_d(Entity other) {
        return (float) Math.sqrt(func_70068_e(other));
    }

    public double func_70068_e(Entity other) {
        return func_70092_e(other.field_70165_t, other.field_70163_u, other.field_70161_v);
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x;
        double dy = field_70163_u - y;
        double dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void func_70024_g(double x, double y, double z) {
        field_70159_w += x;
        field_70181_x += y;
        field_70179_y += z;
        field_70160_al = true;
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    public void func_70015_d(int seconds) {
        fireTicks = Math.max(fireTicks, seconds * 20);
    }

    /**
     * This and the lava check below always give false; vanilla tests the box against those
     * liquids.
     */
    public boolean func_70090_H() {
        return false;
    }

    public boolean func_70058_J() {
        return false;
    }

    /** One game tick: last position kept, burning, moving by the motion, then the blocks the box touches. */
    public void func_70071_h_() {
        field_70173_aa++;
        field_70169_q = field_70165_t;
        field_70167_r = field_70163_u;
        field_70166_s = field_70161_v;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0) func_70097_a(DamageSource.field_76370_b, 1.0F);
            fireTicks--;
        }
        // Vanilla's base tick does not move the entity; here the motion is added whole each tick,
        // with no gravity or drag, until something resets it.
        if (field_70159_w != 0 || field_70181_x != 0 || field_70179_y != 0) {
            func_70107_b(field_70165_t + field_70159_w, field_70163_u + field_70181_x, field_70161_v + field_70179_y);
        }
        AxisAlignedBB b = field_70121_D;
        for (int x = MathHelper.func_76128_c(b.field_72340_a); x <= MathHelper.func_76128_c(b.field_72336_d - 1.0E-3D); x++) {
            for (int y = MathHelper.func_76128_c(b.field_72338_b); y <= MathHelper.func_76128_c(b.field_72337_e - 1.0E-3D); y++) {
                for (int z = MathHelper.func_76128_c(b.field_72339_c); z <= MathHelper.func_76128_c(b.field_72334_f - 1.0E-3D); z++) {
                    Block block = field_70170_p.func_147439_a(x, y, z);
                    if (block != Blocks.field_150350_a) block.func_149670_a(field_70170_p, x, y, z, this);
                }
            }
        }
    }
}
