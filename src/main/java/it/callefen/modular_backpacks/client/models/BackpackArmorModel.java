/*
 * Renders a modular backpack on an entity's back from stored geometry instead of the vanilla armor
 * mesh. setupAnim stores the entity and pose values, and setItem sets the backpack stack.
 * renderBackpack then reads the backpack's module handler into a four-slot cache, which the
 * visibility, texture, fluid, lantern and elytra lookups read during that same call. Bones are
 * walked recursively, and each picks its texture from its name and the cached module ids. Animated
 * back cosmetics, such as fish buckets and pets, advance state machines kept in instance fields,
 * then play named animations on their own geometry.
 */
package it.callefen.modular_backpacks.client.models;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.BackpackTrimMaterialIndex;
import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.client.ModuleSelectionHandler;
import it.callefen.modular_backpacks.client.TrimPaletteHelper;
import it.callefen.modular_backpacks.client.animation.BedrockAnimationPlayer;
import it.callefen.modular_backpacks.client.sound.PetShrimpEatingSound;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPartyBallClientState;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPartyBallModelRenderer;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.epicora.geometry.GeometryStorage;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryCube;
import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;
import it.callefen.modular_backpacks.items.AncientSieveItem;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.GliderItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Extends the humanoid armor model to get its body part transform and pose; renderToBuffer draws
 * nothing, so all drawing goes through renderBackpack.
 */
public class BackpackArmorModel extends HumanoidArmorModel<LivingEntity> {
    
    /**
     * Baked once in the constructor from the vanilla elytra layer; renderElytra poses it with the
     * values that setupAnim stored.
     */
    private final ElytraModel<LivingEntity> elytraModel;
    
    // Base texture
    public static final ResourceLocation BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/backpackleather.png"
    );

    /**
     * Drawn over the base texture and tinted with the stored dye color, but only when no pattern
     * texture has replaced the base.
     */
    public static final ResourceLocation DYE_MASK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/backpack_dye_mask.png"
    );

    /**
     * Mask for the button overlay: createCosmeticButtonPaletteTexture swaps each of its colors
     * that appears in the vanilla trim palette for the matching color of a material palette. On
     * any failure this file is used unchanged.
     */
    public static final ResourceLocation COSMETIC_BUTTON_OVERLAY = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/backpack_button_mask.png"
    );
    
    // Pouch textures
    public static final ResourceLocation POUCH1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pouch1.png"
    );
    
    public static final ResourceLocation POUCH2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pouch2.png"
    );

    public static final ResourceLocation POUCH3_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pouch3.png"
    );

    
    // Echo texture
    public static final ResourceLocation ECHO1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/echo1.png"
    );
    
    // Quiver textures
    public static final ResourceLocation QUIVER1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/quiver1.png"
    );
    
    public static final ResourceLocation QUIVER2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/quiver2.png"
    );
    
    // Farming textures
    public static final ResourceLocation FARMING1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/farming1.png"
    );
    
    public static final ResourceLocation FARMING2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/farming2.png"
    );
    
    // Cooking texture
    public static final ResourceLocation COOKING1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cooking1.png"
    );
    
    // Buckler texture
    public static final ResourceLocation BUCKLER1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/buckler1.png"
    );
    
    public static final ResourceLocation BUCKLER2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/buckler2.png"
    );
    
    public static final ResourceLocation BUCKLER3_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/buckler3.png"
    );
    
    // Sack texture
    public static final ResourceLocation SACK1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/sack1.png"
    );

    public static final ResourceLocation SACK2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/sack2.png"
    );
    
    // Climbing texture
    public static final ResourceLocation CLIMBING1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/climbing1.png"
    );
    
    //Potions textures
    public static final ResourceLocation POTION1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/potion1.png"
    );
    public static final ResourceLocation POTION2_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/potion2.png"
    );
    
    // Tool box
    public static final ResourceLocation TOOLBOX1_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/toolbox1.png"
    );

    //Crafting station
    public static final ResourceLocation CRAFTING_STATION_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/crafting.png"
    );

    // Bagowind
    public static final ResourceLocation BAGOWIND_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/bagowind.png"
    );

    // Goggles
    public static final ResourceLocation GOGGLES_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/goggles.png"
    );

    // Aviators Goggles
    public static final ResourceLocation AVIATORS_GOGGLES_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/aviatorsgoggles.png"
    );
        // Create Backtank Copper
    public static final ResourceLocation BACKTANK_COPPER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/backtankcopper.png"
    );

            // Create Backtank Netherite
    public static final ResourceLocation BACKTANK_NETHERITE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/backtanknetherite.png"
    );

            // Jukebox
    public static final ResourceLocation JUKEBOX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/jukebox.png"
    );

            // Spyglass
    public static final ResourceLocation SPYGLASS_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/spyglass.png"
    );

            // Lantern
    public static final ResourceLocation LANTERN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/lantern.png"
    );

    /**
     * getLanternTexture and getLanternGlowTextureForBone choose the soul variants when the module
     * slot holds a soul lantern.
     */
    public static final ResourceLocation SOUL_LANTERN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/lantern_soul.png"
    );

    /**
     * Drawn with the eyes render type and a fixed light value, as a second pass over a lit lantern
     * bone.
     */
    public static final ResourceLocation LANTERN_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/lantern_glow.png"
    );

    public static final ResourceLocation SOUL_LANTERN_GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/lantern_soul_glow.png"
    );

    /**
     * Used for every cube of the phantom glider geometry, whatever the bone.
     */
    public static final ResourceLocation GLIDER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/phantom_glider.png"
    );

    /**
     * Fallback when the player shows no cape and the skin has no elytra texture, and for any
     * entity that is not a client player.
     */
    private static final ResourceLocation ELYTRA_LOCATION = ResourceLocation.fromNamespaceAndPath(
        "minecraft",
        "textures/entity/elytra.png"
    );

    /**
     * Default axolotl texture, used when the bucket has no entity data or its Variant is outside 1
     * to 4.
     */
    private static final ResourceLocation BUCKET_AXOLOTL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/axolotl_lucy.png"
    );
    private static final ResourceLocation AXOLOTL_BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/axolotl_blue.png"
    );
    private static final ResourceLocation AXOLOTL_CYAN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/axolotl_cyan.png"
    );
    private static final ResourceLocation AXOLOTL_GOLD_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/axolotl_gold.png"
    );
    private static final ResourceLocation AXOLOTL_WILD_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/axolotl_wild.png"
    );
    /**
     * Animation files are passed to BedrockAnimationPlayer together with an animation name such as
     * bucket_axolotl.idle.
     */
    private static final ResourceLocation BUCKET_AXOLOTL_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_axolotl.animation.json"
    );

    private static final ResourceLocation BUCKET_PUFFERFISH_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_pufferfish.png"
    );
    private static final ResourceLocation BUCKET_PUFFERFISH_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_pufferfish.animation.json"
    );

    private static final ResourceLocation BUCKET_SALMON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_salmon.png"
    );
    private static final ResourceLocation BUCKET_SALMON_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_salmon.animation.json"
    );

    private static final ResourceLocation BUCKET_COD_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_cod.png"
    );
    private static final ResourceLocation BUCKET_COD_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_cod.animation.json"
    );

    private static final ResourceLocation BUCKET_TADPOLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_tadpole.png"
    );
    private static final ResourceLocation BUCKET_TADPOLE_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_tadpole.animation.json"
    );

    private static final ResourceLocation BUCKET_TROPICALFISH_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_tropicalfish.png"
    );

    /**
     * The tropical fish draws the same geometry three times: the bucket untinted, the body tinted
     * with the base color, and this pattern tinted with the pattern color.
     */
    private static final ResourceLocation BUCKET_TROPICALFISH_PATTERN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_tropicalfish_pattern.png"
    );

    private static final ResourceLocation BUCKET_TROPICALFISH_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/bucket_tropicalfish.animation.json"
    );

    private static final ResourceLocation BUCKET_TROPICALFISH_BUCKET_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/bucket_tropicalfish_bucket.png"
    );

    private static final ResourceLocation PET_BAT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/pet_bat.png"
    );
    private static final ResourceLocation PET_BAT_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/pet_bat.animation.json"
    );

    private static final ResourceLocation PET_SHRIMP_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/pet_shrimp.png"
    );
    private static final ResourceLocation PET_SHRIMP_ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "animations/pet_shrimp.animation.json"
    );
    /**
     * Chosen while the shrimp plays any of the three swim animations or the hurt loop; every other
     * animation uses the normal texture.
     */
    private static final ResourceLocation PET_SHRIMP_DRY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/cosmetics/pet_shrimp_dry.png"
    );

    /**
     * Default pokedex texture; getPokedexTexture maps the colored item paths to the variants
     * below.
     */
    public static final ResourceLocation POKEDEX_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex.png"
    );
    public static final ResourceLocation POKEDEX_BLUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_blue.png"
    );
    public static final ResourceLocation POKEDEX_GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_green.png"
    );
    public static final ResourceLocation POKEDEX_YELLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_yellow.png"
    );
    public static final ResourceLocation POKEDEX_PINK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_pink.png"
    );
    public static final ResourceLocation POKEDEX_BLACK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_black.png"
    );
    public static final ResourceLocation POKEDEX_WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/model/pokedex_white.png"
    );
    /**
     * Entity tick before which each bucket's ambient sound may not play again;
     * tryPlayBucketAmbientSound receives the value and returns the next one.
     */
    private int nextTropicalFishSoundTick = 0;
    private int nextTadpoleSoundTick = 0;
    private int nextCodSoundTick = 0;
    private int nextSalmonSoundTick = 0;
    private int nextAxolotlSoundTick = 0;
    private int nextPufferfishSoundTick = 0;
    /**
     * Holds one of PUFF_NORMAL, PUFF_UP, PUFF_IDLE or PUFF_DOWN. updatePufferState advances it,
     * and the pufferfish renderer maps it to an animation name and to the fish bone that is
     * hidden.
     */
    private int pufferState = 0;
    /**
     * Set to PUFF_HOLD_TIME on every hit and decremented once per updatePufferState call, so the
     * fish stays puffed for that many render calls after the last hit, not that many game ticks.
     */
    private int puffTimer = 0;
    /**
     * Seconds the puff and unpuff animations take; compared against elapsed ticks divided by 20.
     */
    private float pufferAnimationLength = 0.75f;
    /**
     * Tick at which the current puff or unpuff started; also the time origin for those two
     * animations.
     */
    private int pufferAnimStartTick = 0;
    private static final int PUFF_HOLD_TIME = 1000;
    private static final int PUFF_NORMAL = 0;
    private static final int PUFF_UP = 1;
    private static final int PUFF_IDLE = 2;
    private static final int PUFF_DOWN = 3;
    /**
     * Last seen night flag. A change starts a raise (into night) or a drop (into day). It also
     * gates the flight sway in renderBucketCosmeticBone, which runs only while this is true.
     */
    private boolean petBatWasNight = false;
    private int petBatTransitionStartTick = 0;
    private static final int PET_BAT_NONE = 0;
    private static final int PET_BAT_DROP = 1;
    private static final int PET_BAT_RAISE = 2;
    private int petBatTransition = PET_BAT_NONE;
    private boolean petBatStateInitialized = false;
    /**
     * Spring state for the bat's vertical sway during the night idle; the offset is clamped to
     * plus or minus 0.1875 blocks.
     */
    private float petBatFlightOffset = 0.0f;
    private float petBatFlightVelocity = 0.0f;
    /**
     * Vertical motion from the previous call, used to detect the moment a fall ends.
     */
    private double petBatLastMotionY = 0.0;
    private static final int PET_BAT_EAT_NONE = 0;
    private static final int PET_BAT_EAT_DROPEAT = 1;
    private static final int PET_BAT_EAT_LOOP = 2;
    private static final int PET_BAT_EAT_RAISEEAT = 3;
    private int petBatEatState = PET_BAT_EAT_NONE;
    private int petBatEatStartTick = 0;
private boolean petBatWasEating = false;
/**
 * True only during the renderBucketCosmeticModel call that draws the bat's eat loop; the mango
 * bone reads it to decide whether to spawn particles and sound.
 */
private boolean petBatEatingParticlesActive = false;
    /**
     * Tick at which the player stopped eating while the eat loop was running, or -1 while eating
     * continues or no stop is being timed.
     */
    private int petBatStoppedEatingTick = -1;
    private static final int PET_BAT_HOLD_NONE = 0;
    private static final int PET_BAT_HOLD_DROPHOLD = 1;
    private static final int PET_BAT_HOLD_LOOP = 2;
    private static final int PET_BAT_HOLD_RAISEHOLD = 3;
    private int petBatHoldState = PET_BAT_HOLD_NONE;
    private int petBatHoldStartTick = 0;
    private boolean petBatWasHolding = false;
    private int petBatIdleStartTick = 0;
    /**
     * Set when the hold condition begins while a transition or eat animation is busy, so the hold
     * starts once that animation ends, as long as the condition still holds.
     */
    private boolean petBatHoldPending = false;
    private static final int PET_SHRIMP_EAT_NONE = 0;
    private static final int PET_SHRIMP_EAT_RAISE = 1;
    private static final int PET_SHRIMP_EAT_LOOP = 2;
    private static final int PET_SHRIMP_EAT_LOWER = 3;
    private int petShrimpEatState = PET_SHRIMP_EAT_NONE;
    private int petShrimpEatStartTick = 0;
    private int petShrimpIdleStartTick = 0;
    private boolean petShrimpWasEating = false;
    private boolean petShrimpLowerPending = false;
    /**
     * Loop time in seconds at which the eat loop hands over to the lower animation; it is kept on
     * a multiple of the 1.875 s loop so the loop ends at a loop boundary.
     */
    private float petShrimpLowerAtTime = 0.0f;
    private static final int PET_SHRIMP_SWIM_NONE = 0;
    private static final int PET_SHRIMP_SWIM_RAISE = 1;
    private static final int PET_SHRIMP_SWIM_LOOP = 2;
    private static final int PET_SHRIMP_SWIM_LOWER = 3;
    private int petShrimpSwimState = PET_SHRIMP_SWIM_NONE;
    private int petShrimpSwimStartTick = 0;
    private boolean petShrimpWasSwimming = false;
    private boolean petShrimpSwimPending = false;
    private static final int PET_SHRIMP_HURT_NONE = 0;
    private static final int PET_SHRIMP_HURT_RAISE = 1;
    private static final int PET_SHRIMP_HURT_LOOP = 2;
    private static final int PET_SHRIMP_HURT_LOWER = 3;
    /**
     * Number of render calls the hurt loop holds after the last hit; the timer drops by one on
     * each renderPetShrimpCosmetic call.
     */
    private static final int PET_SHRIMP_HURT_HOLD_TIME = 1000;
    private int petShrimpHurtState = PET_SHRIMP_HURT_NONE;
    private int petShrimpHurtStartTick = 0;
    private int petShrimpHurtTimer = 0;
    /**
     * Looping eat sound. A new one is started only when none exists or the previous one has
     * stopped, and it receives a condition that tells it whether to keep playing.
     */
    private PetShrimpEatingSound petShrimpEatingSound;
    private static final int PET_BAT_INTERRUPT_NONE = 0;
    private static final int PET_BAT_INTERRUPT_IN = 1;
    private static final int PET_BAT_INTERRUPT_LOOP = 2;
    private static final int PET_BAT_INTERRUPT_OUT = 3;
    private int petBatInterruptState = PET_BAT_INTERRUPT_NONE;
    private int petBatInterruptStartTick = 0;
    /**
     * Set to 1000 on each daytime hit and decremented once per render call while the interrupted
     * loop runs; reaching zero starts the outerrupt animation.
     */
    private int petBatInterruptHoldTicks = 0;
    
    /**
     * Backpack stack being drawn, set by setItem before renderBackpack; the cosmetic slots, dye,
     * trim and foil glint are all read from it.
     */
    private ItemStack currentItem = ItemStack.EMPTY;
    
    // Render parameters captured in setupAnim
    private LivingEntity lastEntity;
    /**
     * These pose values are replayed into the elytra model's setupAnim in renderElytra, because
     * the elytra is posed after the armor model's own setupAnim has run.
     */
    private float lastLimbSwing;
    private float lastLimbSwingAmount;
    private float lastAgeInTicks;
    private float lastNetHeadYaw;
    private float lastHeadPitch;
    /**
     * Static and keyed by trim material id, so each recolored button texture is built and
     * registered once for all model instances. A failed build also caches the plain overlay for
     * that id, so it is not retried.
     */
    private static final Map<String, ResourceLocation> COSMETIC_BUTTON_TEXTURE_CACHE = new HashMap<>();
    /**
     * Module handler of the backpack being drawn; it is set at the start of renderBackpack and
     * cleared near its end, so other methods see it only during that call.
     */
    private IItemHandler renderModuleHandler;
    /**
     * Module stacks by slot index 0 to 3, refilled by buildRenderModuleCache on every
     * renderBackpack call. A positional bone name maps to an index through getSlotForPosition
     * minus one.
     */
    private final ItemStack[] renderModuleStacks = new ItemStack[]{
        ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };
    /**
     * Model id for each slot, parallel to renderModuleStacks; null marks an empty slot or an item
     * with no model id.
     */
    private final String[] renderModuleIds = new String[4];
    /**
     * Working copies of the eased glider values; renderPhantomGlider loads them from
     * gliderEaseByEntity for the current entity and writes them back after easing.
     */
    private float smoothedGliderBend = 8f;
    private float smoothedGliderPitch = 0f;
    /**
     * The two eased glider values are kept per entity, so players gliding at the same time do
     * not share them.
     */
    private final Map<LivingEntity, float[]> gliderEaseByEntity = new WeakHashMap<>();
    /**
     * Maps entity id to the last tick in which a bat eating effect spawned. It is shared across
     * model instances, so an entity drawn twice in one tick spawns the effect once.
     */
    private static final Map<Integer, Integer> LAST_BAT_EAT_EFFECT_TICK = new java.util.HashMap<>();

    /**
     * The root is handed to the humanoid armor model; the elytra layer is baked here, so the
     * client's entity models must be available when this runs.
     */
    public BackpackArmorModel(ModelPart root) {
        super(root);
        this.elytraModel = new ElytraModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.ELYTRA));
    }

    private ResourceLocation moduleTexture(String moduleId){
        return ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/" + moduleId + ".png");
    }

    public void setItem(ItemStack stack) {
        this.currentItem = stack;
    }

    /**
     * Runs the humanoid pose first so the body part's transform is current when renderBackpack
     * applies it, then keeps the arguments for later drawing.
     */
    @Override
    public void setupAnim(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        
        // Store parameters for later use while rendering
        this.lastEntity = entity;
        this.lastLimbSwing = limbSwing;
        this.lastLimbSwingAmount = limbSwingAmount;
        this.lastAgeInTicks = ageInTicks;
        this.lastNetHeadYaw = netHeadYaw;
        this.lastHeadPitch = headPitch;
    }

    /**
     * Drawing this model through the standard armor path produces nothing; the backpack appears
     * only through renderBackpack.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Hide vanilla armor model
    }

    /**
     * Clears all four slots before filling them, so a null handler, or one with fewer than four
     * slots, leaves the rest empty instead of keeping stacks from the previous render. Example: a
     * handler with 2 slots fills indexes 0 and 1 and leaves indexes 2 and 3 as EMPTY with null
     * ids.
     */
    private void buildRenderModuleCache() {
        for (int i = 0; i < 4; i++) {
            renderModuleStacks[i] = ItemStack.EMPTY;
            renderModuleIds[i] = null;
        }
        if (renderModuleHandler == null) {
            return;
        }
        for (int i = 0; i < 4 && i < renderModuleHandler.getSlots(); i++) {
            ItemStack moduleStack = renderModuleHandler.getStackInSlot(i);
            renderModuleStacks[i] = moduleStack;
            renderModuleIds[i] = getModuleIdFromStack(moduleStack);
        }
    }

    /**
     * Order matters here: the module cache is built first because the elytra check, the bone
     * visibility and the texture lookups all read it. The pose is pushed once for the body
     * transform and popped before the elytra is drawn. If the backpack geometry is missing or is
     * the empty placeholder, the method returns before touching the handler or any state.
     */
    public void renderBackpack(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, int color) {
        GeometryData model = GeometryStorage.getGeometry("backpack");
        if (model == null || model.getIdentifier().equals("geometry.empty")) {
            return;
        }

        // The handler needs registry access, which is taken from the local player; with no player
        // the handler is null and every cached slot stays empty.
        if (Minecraft.getInstance().player != null) {
            this.renderModuleHandler = BackpackCapabilityProvider.createHandlerFor(this.currentItem, Minecraft.getInstance().player.registryAccess(), false);
        } else {
            this.renderModuleHandler = null;
        }
        this.buildRenderModuleCache();
        
        poseStack.pushPose();
        
        // Follows the body part so the pack moves with the torso, then offsets it onto the back;
        // translations here are in blocks.
        this.body.translateAndRotate(poseStack);
        poseStack.translate(0, 0.7f, 0.25f);
        // When an elytra is worn in the chest slot, or a chest-worn backpack carries an elytra
        // module, and the entity is not fall flying, the pack is pushed 0.19 further back.
        boolean hasChestElytra = this.lastEntity != null && this.lastEntity.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
        boolean hasModuleElytra = this.isChestEquipped() && this.hasElytraModule();
        boolean pushedBackForElytra = (hasChestElytra || hasModuleElytra) && this.lastEntity != null && !this.lastEntity.isFallFlying();
        if (pushedBackForElytra) {
            poseStack.translate(0, 0, 0.19f);
        }
        
        // Flips the model 180 degrees about Z and scales it up by 1 percent; every bone and
        // cosmetic drawn below inherits this transform until the final pop.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180));
        poseStack.scale(1.01f, 1.01f, 1.01f);
        
        for (GeometryBone rootBone : model.getTopBones().values()) {
            this.renderBoneWithTextures(rootBone, poseStack, bufferSource, packedLight, packedOverlay, color);
        }

        // The glider geometry shows only while the glider is active for this player; it reverses
        // the elytra push, so the glider sits in the same place whether or not the pack was pushed
        // back.
        if (this.hasPhantomGliderModule() && this.lastEntity instanceof Player gliderPlayer && ModularBackpacksClient.ForgeEvents.isGliderActiveFor(gliderPlayer)) {
            poseStack.pushPose();
            if (pushedBackForElytra) {
                poseStack.translate(0, 0, -0.19f);
            }
            this.renderPhantomGlider(poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        // Each branch tests the single item in cosmetic slot 1, so at most one branch runs per
        // call; each plays its ambient sound through its own spacing timer and then draws.
        if (this.hasAxolotlBucketCosmetic(this.currentItem)) {
            this.nextAxolotlSoundTick = this.tryPlayBucketAmbientSound(this.nextAxolotlSoundTick, SoundEvents.AXOLOTL_IDLE_AIR, 0.8f);
            this.renderBucketAxolotlCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasPufferfishBucketCosmetic(this.currentItem)) {
            this.nextPufferfishSoundTick = this.tryPlayBucketAmbientSound(this.nextPufferfishSoundTick, SoundEvents.PUFFER_FISH_FLOP, 0.7f);
            // The puffer state is advanced before drawing because the renderer picks both the
            // animation and the hidden bones from it.
            this.updatePufferState();
            this.renderBucketPufferfishCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasSalmonBucketCosmetic(this.currentItem)) {
            this.nextSalmonSoundTick = this.tryPlayBucketAmbientSound(this.nextSalmonSoundTick, SoundEvents.SALMON_FLOP, 0.7f);
            this.renderBucketSalmonCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasCodBucketCosmetic(this.currentItem)) {
            this.nextCodSoundTick = this.tryPlayBucketAmbientSound(this.nextCodSoundTick, SoundEvents.COD_FLOP, 0.7f);
            this.renderBucketCodCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasTadpoleBucketCosmetic(this.currentItem)) {
            this.nextTadpoleSoundTick = this.tryPlayBucketAmbientSound(this.nextTadpoleSoundTick, SoundEvents.TADPOLE_FLOP, 0.7f);
            this.renderBucketTadpoleCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasTropicalFishBucketCosmetic(this.currentItem)) {
            this.nextTropicalFishSoundTick = this.tryPlayBucketAmbientSound(this.nextTropicalFishSoundTick, SoundEvents.TROPICAL_FISH_FLOP, 0.7f);
            this.renderBucketTropicalFishCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasPetBatCosmetic(this.currentItem)) {
            this.renderPetBatCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }
        if (this.hasPetShrimpCosmetic(this.currentItem)) {
            // The shrimp reuses the cod timer and the cod sound; since only one back cosmetic
            // exists at a time, the two never compete for that timer.
            this.nextCodSoundTick = this.tryPlayBucketAmbientSound(this.nextCodSoundTick, SoundEvents.COD_FLOP, 0.7f);
            this.renderPetShrimpCosmetic(poseStack, bufferSource, packedLight, packedOverlay);
        }

        ItemStack cosmeticBackItem = this.getCosmeticBackItem(this.currentItem);
        // Party balls are drawn only when the mod id cobblemon is loaded and the cosmetic is a
        // pokedex item from that namespace.
        if (ModList.get().isLoaded("cobblemon") && isCosmeticPokedex(cosmeticBackItem)) {
            renderCobblemonPartyBalls(poseStack, bufferSource, packedLight, packedOverlay);
        }
        // Items that have their own animated model above, and pokedex items, are excluded so they
        // are not drawn a second time as a flat item; everything else goes through the vanilla
        // item renderer.
        if (!cosmeticBackItem.isEmpty()
            && !isCosmeticPokedex(cosmeticBackItem)
            && !cosmeticBackItem.is(Items.AXOLOTL_BUCKET)
            && !cosmeticBackItem.is(Items.PUFFERFISH_BUCKET)
            && !cosmeticBackItem.is(Items.SALMON_BUCKET)
            && !cosmeticBackItem.is(Items.COD_BUCKET)
            && !cosmeticBackItem.is(Items.TADPOLE_BUCKET)
            && !cosmeticBackItem.is(Items.TROPICAL_FISH_BUCKET)
            && !cosmeticBackItem.is(ItemRegistry.FOSSILIZED_FRUIT.get())
            && !cosmeticBackItem.is(ItemRegistry.SHRIMP.get())) {
            poseStack.pushPose();
            // Shields, banners and all other items each get their own offset, scale and display
            // context; banners use the NONE context, placed higher and at a smaller scale than
            // shields.
            if (cosmeticBackItem.is(Items.SHIELD)) {
                poseStack.translate(0.0f, 0.30f, 0.02f);
                poseStack.scale(1.5f, 1.5f, 1.5f);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f));
                poseStack.mulPose(Axis.XP.rotationDegrees(0f));
                Minecraft.getInstance().getItemRenderer().renderStatic(
                    cosmeticBackItem,
                    ItemDisplayContext.FIXED,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    this.lastEntity.level(),
                    this.lastEntity.getId()
                );
            } else if (cosmeticBackItem.getItem() instanceof net.minecraft.world.item.BannerItem) {
                poseStack.translate(0f, 0.95f, 0.10f);
                poseStack.scale(0.65f, 0.65f, 0.65f);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f));
                Minecraft.getInstance().getItemRenderer().renderStatic(
                    cosmeticBackItem,
                    ItemDisplayContext.NONE,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    this.lastEntity.level(),
                    this.lastEntity.getId()
                );
            } else {
                poseStack.translate(0.0f, 0.31f, 0.14f);
                poseStack.scale(0.45f, 0.45f, 0.45f);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f));
                Minecraft.getInstance().getItemRenderer().renderStatic(
                    cosmeticBackItem,
                    ItemDisplayContext.FIXED,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    bufferSource,
                    this.lastEntity.level(),
                    this.lastEntity.getId()
                );
            }
            poseStack.popPose();
        }
        // Cleared before the elytra is drawn; the elytra lookups read renderModuleStacks, which
        // stay filled until the next build.
        this.renderModuleHandler = null;
        
        poseStack.popPose();

        // Drawn after the final pop, so the elytra starts from the caller's space and renderElytra
        // applies its own scale and offset.
        if (this.hasElytraModule() && this.isChestEquipped()) {
            this.renderElytra(poseStack, bufferSource, packedLight, packedOverlay, color);
        }
    }

    /**
     * Matches any item in the cobblemon namespace whose path contains pokedex, so the colored
     * variants count as well.
     */
    private boolean isCosmeticPokedex(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("cobblemon") && id.getPath().contains("pokedex");
    }

    /**
     * Reads the ball ids stored for this entity's UUID and skips null or empty entries, which
     * leaves those grid places blank. The loop indexes 0 to 5, so the returned array must have at
     * least six entries.
     */
    private void renderCobblemonPartyBalls(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (this.lastEntity == null) {
            return;
        }
        String[] balls = CobblemonPartyBallClientState.getPartyBalls(this.lastEntity.getUUID());
        for (int i = 0; i < 6; i++) {
            if (balls[i] == null || balls[i].isEmpty()) {
                continue;
            }
            renderPartyBall(balls[i], i, CobblemonPartyBallClientState.getPartyBallScale(this.lastEntity.getUUID(), i), poseStack, bufferSource, packedLight, packedOverlay);
        }
    }

    /**
     * Lays the six balls out in two columns and three rows: even slots at x -0.12, odd slots at
     * 0.12, and rows at y 0.68, 0.48 and 0.28, each lowered by 0.25. Example: slot 3 gives x 0.12
     * and y 0.48 - 0.25 = 0.23. A final scale at or below 0.01 skips drawing.
     */
    private void renderPartyBall(String ballId, int slot, float animationScale, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float x = slot % 2 == 0 ? -0.12f : 0.12f;
        float y = switch (slot / 2) {
            case 0 -> 0.68f;
            case 1 -> 0.48f;
            default -> 0.28f;
        };

        poseStack.pushPose();
        poseStack.translate(x, y - 0.25f, 0.20f);
        float finalScale = 0.4f * animationScale;
        if (finalScale <= 0.01f) {
            poseStack.popPose();
            return;
        }
        poseStack.scale(finalScale, finalScale, finalScale);
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f));
        CobblemonPartyBallModelRenderer.render(
            ballId,
            poseStack,
            bufferSource,
            packedLight,
            Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)
        );
        poseStack.popPose();
    }

    /**
     * True when any of the four cached slots holds the glider model id; it reads the per-render
     * cache, so it reflects the backpack only after buildRenderModuleCache has run.
     */
    private boolean hasPhantomGliderModule() {
        for (int i = 1; i <= 4; i++) {
            if ("glider".equals(getCachedModuleId(this.currentItem, i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Eases two values for each entity on every call: the wing bend, which grows with falling
     * speed, and the pitch, which follows forward speed. Both are loaded from the map, eased and
     * written back into the same array, then the geometry is drawn with the bend.
     */
    private void renderPhantomGlider(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        var model = GeometryStorage.getGeometry("phantom_glider");
        if (model == null || model.getIdentifier().equals("geometry.empty")) {
            return;
        }

        // computeIfAbsent seeds a new entity with bend 8 and pitch 0, the resting values; because
        // the map is weak, an entry goes away once its entity is no longer referenced elsewhere.
        float[] ease = this.gliderEaseByEntity.computeIfAbsent(this.lastEntity, entity -> new float[]{8f, 0f});
        this.smoothedGliderBend = ease[0];
        this.smoothedGliderPitch = ease[1];
        float targetBend = 8f;
        if (this.lastEntity != null) {
            double fallSpeed = Math.max(0.0, -this.lastEntity.getDeltaMovement().y);
            // The target bend is 8 degrees plus 27 times the downward speed, with the extra capped
            // at 27. Example: falling at 0.5 blocks per tick gives 8 + 13.5 = 21.5; any fall of 1
            // or more per tick gives the maximum of 35.
            targetBend = 8f + Mth.clamp((float) fallSpeed * 27f, 0f, 27f);
        }
        // Covers 6 percent of the remaining gap on each call, so the bend approaches its target
        // smoothly; the rate depends on how often this runs, not on elapsed time.
        this.smoothedGliderBend += (targetBend - this.smoothedGliderBend) * 0.06f;
        float bend = this.smoothedGliderBend;
        poseStack.pushPose();
        float baseBend = 8f;
        float extraBend = Math.max(0f, bend - baseBend);
        // Every degree of bend beyond 8 lifts the glider by 0.01; at the full bend of 35 that is
        // 0.27 above the base height of 1.05.
        float bendLift = extraBend * 0.01f;
        poseStack.translate(0f, 1.05f + bendLift, -0.18f);
        poseStack.scale(1f, 1f, 1f);

        float targetGlidePitch = 0f;
        if (this.lastEntity != null) {
            net.minecraft.world.phys.Vec3 motion = this.lastEntity.getDeltaMovement();
            net.minecraft.world.phys.Vec3 look = this.lastEntity.getLookAngle();
            net.minecraft.world.phys.Vec3 forwardDir = new net.minecraft.world.phys.Vec3(look.x, 0.0, look.z);
            // Skips the pitch when looking almost straight up or down, where the horizontal look
            // vector is too short to normalize; the target then stays 0.
            if (forwardDir.lengthSqr() > 1.0e-4) {
                forwardDir = forwardDir.normalize();
                double forwardMotion = motion.dot(forwardDir);
                // Forward speed times 18 degrees, clamped to plus or minus 12. Example: 0.5 blocks
                // per tick forward gives 9 degrees; 1 block per tick reaches the cap of 12.
                targetGlidePitch = Mth.clamp((float) forwardMotion * 18f, -12f, 12f);
            }
        }
        // The pitch eases at 10 percent of the gap per call, faster than the 6 percent used for
        // the bend.
        this.smoothedGliderPitch += (targetGlidePitch - this.smoothedGliderPitch) * 0.1f;
        poseStack.mulPose(Axis.XP.rotationDegrees(this.smoothedGliderPitch));
        ease[0] = this.smoothedGliderBend;
        ease[1] = this.smoothedGliderPitch;

        for (GeometryBone rootBone : model.getTopBones().values()) {
            this.renderPhantomGliderBone(rootBone, poseStack, bufferSource, packedLight, packedOverlay, bend);
        }

        poseStack.popPose();
    }

    private boolean isGliderToggled() {
        if (!(this.lastEntity instanceof LocalPlayer)) {
            return false;
        }
        if (this.renderModuleHandler == null) {
            return false;
        }
        for (int slot = 0; slot < 4; slot++) {
            if (ModuleSelectionHandler.isSelectedModuleActive(slot)) {
                ItemStack stack = this.renderModuleHandler.getStackInSlot(slot);
                return stack.getItem() instanceof it.callefen.modular_backpacks.items.GliderItem;
            }
        }
        return false;
    }

    /**
     * Recursive walk that offsets by pos, rotates about the pivot, and adds the bend about Z to
     * the two wing bones with opposite signs, so the wings fold in mirror image. The push around
     * the whole subtree carries a wing's bend into its children.
     */
    private void renderPhantomGliderBone(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, float bend) {
        poseStack.pushPose();

        // A zero pos is skipped; pos x and y are negated, and every value is divided by 16 to turn
        // model pixels into blocks.
        if (!bone.getPos().equals(new Vector3f(0f, 0f, 0f))) {
            poseStack.translate(-bone.getPos().x() / 16f, -bone.getPos().y() / 16f, bone.getPos().z() / 16f);
        }
        poseStack.translate(bone.getPivot().x() / 16f, bone.getPivot().y() / 16f, bone.getPivot().z() / 16f);

        Vector3f rot = bone.getRotation();
        // Applies the bone's rest rotation in Z, Y, X order with Y negated, in the same way as the
        // other bone renderers in this class.
        Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());
        poseStack.mulPose(rotationQuat);

        if (bone.getName().equals("left_wing")) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(bend));
        }
        if (bone.getName().equals("right_wing")) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(-bend));
        }

        poseStack.translate(-bone.getPivot().x() / 16f, -bone.getPivot().y() / 16f, -bone.getPivot().z() / 16f);

        if (!bone.getCubes().isEmpty()) {
            // The glider takes its foil glint from the backpack stack, not from the glider item.
            VertexConsumer gliderBuffer = ItemRenderer.getFoilBuffer(
                bufferSource,
                RenderType.entityCutoutNoCull(GLIDER_TEXTURE),
                false,
                this.currentItem.hasFoil()
            );
            for (GeometryCube cube : bone.getCubes()) {
                poseStack.pushPose();
                cube.render(poseStack, gliderBuffer, packedLight, packedOverlay, -1);
                poseStack.popPose();
            }
        }

        for (GeometryBone child : bone.getChildren()) {
            this.renderPhantomGliderBone(child, poseStack, bufferSource, packedLight, packedOverlay, bend);
        }

        poseStack.popPose();
    }

    private boolean hasPetBatCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(ItemRegistry.FOSSILIZED_FRUIT.get());
    }

    /**
     * Picks one bat animation per call from several state machines, in a fixed priority:
     * interrupt, hold, eat, day-night transition, then idle. Each machine plays an intro of fixed
     * length measured by elapsed time, a loop until its condition ends, and an outro of fixed
     * length back to idle. Times are seconds computed from entity ticks plus the partial tick.
     */
    private void renderPetBatCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (this.lastEntity == null || this.lastEntity.level() == null) {
            return;
        }
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Night is day time 13000 to 23000 inclusive within the 24000-tick day. Example: a world
        // day time of 37000 gives 13000, which counts as night.
        long dayTime = this.lastEntity.level().getDayTime() % 24000;
        boolean isNight = dayTime >= 13000 && dayTime <= 23000;
        // On the first render the current night flag is taken as the starting state, so no
        // transition plays for a state the bat is already in.
        if (!this.petBatStateInitialized) {
            this.petBatStateInitialized = true;
            this.petBatWasNight = isNight;
        }
        // Eating means the player is using an item that has a food component; entities that are
        // not players never count as eating.
        boolean isEating = this.lastEntity instanceof net.minecraft.world.entity.player.Player player
            && player.isUsingItem()
            && player.getUseItem().has(net.minecraft.core.component.DataComponents.FOOD);
        // Holding applies only at night, while the entity is underwater, fall flying or in the
        // swimming pose.
        boolean isHolding = isNight && (this.lastEntity.isUnderWater() || this.lastEntity.isFallFlying() || this.lastEntity.getPose() == net.minecraft.world.entity.Pose.SWIMMING);
        // A daytime hit always refreshes the hold counter, but starts the interrupt only when
        // every other bat machine is idle; a hit during a transition, eat or hold only refreshes
        // the counter, which then extends any interrupt already running.
        if (!isNight && this.lastEntity.hurtTime > 0) {
            this.petBatInterruptHoldTicks = 1000;
            if (this.petBatInterruptState == PET_BAT_INTERRUPT_NONE
                && this.petBatTransition == PET_BAT_NONE
                && this.petBatEatState == PET_BAT_EAT_NONE
                && this.petBatHoldState == PET_BAT_HOLD_NONE) {
                this.petBatInterruptState = PET_BAT_INTERRUPT_IN;
                this.petBatInterruptStartTick = this.lastEntity.tickCount;
            }
        }
        // If the hold condition appears while a transition or eat animation runs, it is queued;
        // losing the condition at any point clears the queue.
        if (isHolding && this.petBatHoldState == PET_BAT_HOLD_NONE
            && (this.petBatTransition != PET_BAT_NONE || this.petBatEatState != PET_BAT_EAT_NONE)) {
            this.petBatHoldPending = true;
        }
        if (!isHolding) {
            this.petBatHoldPending = false;
        }
        // A change of night state starts a raise at dusk or a drop at dawn, and restarts the
        // transition clock even if a transition was already running.
        if (isNight != this.petBatWasNight) {
            this.petBatWasNight = isNight;
            this.petBatTransitionStartTick = this.lastEntity.tickCount;
            this.petBatTransition = isNight ? PET_BAT_RAISE : PET_BAT_DROP;
        }
        // Eating starts only on the rising edge of eating, at night, with no transition, eat or
        // hold running; eating that begins during one of those is ignored rather than queued.
        boolean canInterruptForEating = isNight && this.petBatTransition == PET_BAT_NONE && this.petBatEatState == PET_BAT_EAT_NONE && this.petBatHoldState == PET_BAT_HOLD_NONE;
        if (isEating && !this.petBatWasEating && canInterruptForEating) {
            this.petBatEatState = PET_BAT_EAT_DROPEAT;
            this.petBatEatStartTick = this.lastEntity.tickCount;
        }
        this.petBatWasEating = isEating;
        boolean canInterruptForHolding = isNight && this.petBatTransition == PET_BAT_NONE && this.petBatEatState == PET_BAT_EAT_NONE && this.petBatHoldState == PET_BAT_HOLD_NONE;
        // The hold starts either on the rising edge of the hold condition or from the queue, and
        // both cases require no transition, eat or hold to be running.
        if ((isHolding && !this.petBatWasHolding || this.petBatHoldPending) && canInterruptForHolding) {
            this.petBatHoldState = PET_BAT_HOLD_DROPHOLD;
            this.petBatHoldStartTick = this.lastEntity.tickCount;
            this.petBatHoldPending = false;
        }
        this.petBatWasHolding = isHolding;
        // All four clocks are computed up front from their start ticks, and each branch uses the
        // clock of its own machine. Example: 45 ticks after a start, with partial tick 0.5, gives
        // (45 + 0.5) / 20 = 2.275 s.
        float transitionTime = ((this.lastEntity.tickCount - this.petBatTransitionStartTick) + partialTick) / 20f;
        float eatTime = ((this.lastEntity.tickCount - this.petBatEatStartTick) + partialTick) / 20f;
        float holdTime = ((this.lastEntity.tickCount - this.petBatHoldStartTick) + partialTick) / 20f;
        float interruptTime = ((this.lastEntity.tickCount - this.petBatInterruptStartTick) + partialTick) / 20f;
        String animation;
        // Interrupt branches are tested first, so a daytime interrupt overrides every later
        // branch. When an intro or outro ends, a branch switches the state and the animation in
        // the same call and resets the time to 0, so the next animation starts at its first frame
        // with no call spent in between.
        if (this.petBatInterruptState == PET_BAT_INTERRUPT_IN) {
            animation = "pet_bat.interrupt";
            transitionTime = interruptTime;
            // 1.7917 s is the length of the interrupt intro; once it passes, the loop begins.
            if (interruptTime >= 1.7917f) {
                this.petBatInterruptState = PET_BAT_INTERRUPT_LOOP;
                this.petBatInterruptStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.interrupted";
                transitionTime = 0.0f;
            }
        } else if (this.petBatInterruptState == PET_BAT_INTERRUPT_LOOP) {
            animation = "pet_bat.interrupted";
            transitionTime = interruptTime;
            // The counter decreases once per render call, so the loop's real length depends on
            // frame rate; every new daytime hit resets it to 1000.
            if (this.petBatInterruptHoldTicks > 0) {
                this.petBatInterruptHoldTicks--;
            } else {
                this.petBatInterruptState = PET_BAT_INTERRUPT_OUT;
                this.petBatInterruptStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.outerrupt";
                transitionTime = 0.0f;
            }
        } else if (this.petBatInterruptState == PET_BAT_INTERRUPT_OUT) {
            animation = "pet_bat.outerrupt";
            transitionTime = interruptTime;
            // When the outro ends this call draws the day idle; from the next call the idle branch
            // picks the animation by the night flag.
            if (interruptTime >= 1.5f) {
                this.petBatInterruptState = PET_BAT_INTERRUPT_NONE;
                this.petBatIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.dropidle";
                transitionTime = 0.0f;
            }
        } else if (this.petBatHoldState == PET_BAT_HOLD_DROPHOLD) {
            animation = "pet_bat.drophold";
            transitionTime = holdTime;
            // 1.4583 s is the length of both the drop into the hold and the raise out of it.
            if (holdTime >= 1.4583f) {
                this.petBatHoldState = PET_BAT_HOLD_LOOP;
                this.petBatHoldStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.hold";
                transitionTime = 0.0f;
            }
        } else if (this.petBatHoldState == PET_BAT_HOLD_LOOP) {
            animation = "pet_bat.hold";
            transitionTime = holdTime;
            // The hold loop has no timer; it runs until the hold condition ends.
            if (!isHolding) {
                this.petBatHoldState = PET_BAT_HOLD_RAISEHOLD;
                this.petBatHoldStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.raisehold";
                transitionTime = 0.0f;
            }
        } else if (this.petBatHoldState == PET_BAT_HOLD_RAISEHOLD) {
            animation = "pet_bat.raisehold";
            transitionTime = holdTime;
            if (holdTime >= 1.4583f) {
                this.petBatHoldState = PET_BAT_HOLD_NONE;
                this.petBatIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.flyidle";
                transitionTime = 0.0f;
            }
        } else if (this.petBatEatState == PET_BAT_EAT_DROPEAT) {
            animation = "pet_bat.dropeat";
            transitionTime = eatTime;
            // 2.3333 s is the length of both the drop into eating and the raise back out.
            if (eatTime >= 2.3333f) {
                this.petBatEatState = PET_BAT_EAT_LOOP;
                this.petBatEatStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.eat";
                transitionTime = 0.0f;
            }
        } else if (this.petBatEatState == PET_BAT_EAT_LOOP) {
            animation = "pet_bat.eat";
            transitionTime = eatTime;
            if (isEating) {
                this.petBatStoppedEatingTick = -1;
            } else {
                // Records the first tick eating stopped. The raise begins only after a full second
                // (20 ticks) without eating and once the loop has run at least 0.375 s, so short
                // pauses between bites keep the loop going.
                if (this.petBatStoppedEatingTick == -1) {
                    this.petBatStoppedEatingTick = this.lastEntity.tickCount;
                }
                boolean stoppedForOneSecond = this.lastEntity.tickCount - this.petBatStoppedEatingTick >= 20;
                if (stoppedForOneSecond && eatTime >= 0.375f) {
                    this.petBatEatState = PET_BAT_EAT_RAISEEAT;
                    this.petBatEatStartTick = this.lastEntity.tickCount;
                    this.petBatStoppedEatingTick = -1;
                    animation = "pet_bat.raiseeat";
                    transitionTime = 0.0f;
                }
            }
        } else if (this.petBatEatState == PET_BAT_EAT_RAISEEAT) {
            animation = "pet_bat.raiseeat";
            transitionTime = eatTime;
            if (eatTime >= 2.3333f) {
                this.petBatEatState = PET_BAT_EAT_NONE;
                this.petBatIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.flyidle";
                transitionTime = 0.0f;
            }
        } else if (this.petBatTransition == PET_BAT_DROP) {
            animation = "pet_bat.drop";
            // Transitions use transitionTime as computed from their own start tick; 2.2917 s ends
            // both the drop and the raise.
            if (transitionTime >= 2.2917f) {
                this.petBatTransition = PET_BAT_NONE;
                this.petBatIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.dropidle";
                transitionTime = 0.0f;
            }
        } else if (this.petBatTransition == PET_BAT_RAISE) {
            animation = "pet_bat.raise";
            if (transitionTime >= 2.2917f) {
                this.petBatTransition = PET_BAT_NONE;
                this.petBatIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_bat.flyidle";
                transitionTime = 0.0f;
            }
        } else {
            // Idle time counts from the end of the last intro, outro or transition, so the idle
            // loop starts at its first frame.
            animation = isNight ? "pet_bat.flyidle" : "pet_bat.dropidle";
            transitionTime = ((this.lastEntity.tickCount - this.petBatIdleStartTick) + partialTick) / 20f;
        }
        // The flag is set only around this one draw call, so the mango bone spawns effects only
        // during the bat's eat loop and never for another cosmetic.
        this.petBatEatingParticlesActive = animation.equals("pet_bat.eat");
        this.renderBucketCosmeticModel("pet_bat", PET_BAT_ANIMATION, animation, PET_BAT_TEXTURE, -1, poseStack, bufferSource, packedLight, packedOverlay, transitionTime, null);
        this.petBatEatingParticlesActive = false;
    }

    private boolean hasPetShrimpCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(ItemRegistry.SHRIMP.get());
    }

    /**
     * Works like the bat, with the priority hurt, eat, swim, then idle, and no day-night
     * dependence. A hurt starts only when eat and swim are idle, and a swim that begins while eat
     * or hurt runs is queued until they finish.
     */
    private void renderPetShrimpCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (this.lastEntity == null || this.lastEntity.level() == null) {
            return;
        }
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        boolean isEating = this.lastEntity instanceof net.minecraft.world.entity.player.Player player
            && player.isUsingItem()
            && player.getUseItem().has(net.minecraft.core.component.DataComponents.FOOD);
        boolean isSwimming = this.lastEntity.isUnderWater() || this.lastEntity.isFallFlying() || this.lastEntity.getPose() == net.minecraft.world.entity.Pose.SWIMMING;
        // The hurt animation does not interrupt eating or swimming, but a hit during either still
        // refreshes the hold timer.
        boolean isHurt = this.lastEntity.hurtTime > 0;
        if (isHurt) {
            this.petShrimpHurtTimer = PET_SHRIMP_HURT_HOLD_TIME;
            if (this.petShrimpHurtState == PET_SHRIMP_HURT_NONE && this.petShrimpEatState == PET_SHRIMP_EAT_NONE && this.petShrimpSwimState == PET_SHRIMP_SWIM_NONE) {
                this.petShrimpHurtState = PET_SHRIMP_HURT_RAISE;
                this.petShrimpHurtStartTick = this.lastEntity.tickCount;
            }
        }
        // The timer counts down on every call, even before the hurt loop begins, so the raise
        // intro uses up part of the hold.
        if (this.petShrimpHurtTimer > 0) {
            this.petShrimpHurtTimer--;
        }
        boolean canStartEating = this.petShrimpEatState == PET_SHRIMP_EAT_NONE && this.petShrimpSwimState == PET_SHRIMP_SWIM_NONE && this.petShrimpHurtState == PET_SHRIMP_HURT_NONE;
        // Eating starts only on its rising edge and only when all three machines are idle;
        // starting it clears any lower left over from an earlier session.
        if (isEating && !this.petShrimpWasEating && canStartEating) {
            this.petShrimpEatState = PET_SHRIMP_EAT_RAISE;
            this.petShrimpEatStartTick = this.lastEntity.tickCount;
            this.petShrimpLowerPending = false;
            this.petShrimpLowerAtTime = 0.0f;
        }
        this.petShrimpWasEating = isEating;
        // Swimming that begins during eat or hurt is queued; leaving the water or pose at any
        // point clears the queue.
        if (isSwimming && this.petShrimpSwimState == PET_SHRIMP_SWIM_NONE && (this.petShrimpEatState != PET_SHRIMP_EAT_NONE || this.petShrimpHurtState != PET_SHRIMP_HURT_NONE)) {
            this.petShrimpSwimPending = true;
        }
        if (!isSwimming) {
            this.petShrimpSwimPending = false;
        }
        boolean canStartSwimming = this.petShrimpEatState == PET_SHRIMP_EAT_NONE && this.petShrimpSwimState == PET_SHRIMP_SWIM_NONE && this.petShrimpHurtState == PET_SHRIMP_HURT_NONE;
        if ((isSwimming && !this.petShrimpWasSwimming || this.petShrimpSwimPending) && canStartSwimming) {
            this.petShrimpSwimState = PET_SHRIMP_SWIM_RAISE;
            this.petShrimpSwimStartTick = this.lastEntity.tickCount;
            this.petShrimpSwimPending = false;
        }
        this.petShrimpWasSwimming = isSwimming;
        float eatTime = ((this.lastEntity.tickCount - this.petShrimpEatStartTick) + partialTick) / 20f;
        float swimTime = ((this.lastEntity.tickCount - this.petShrimpSwimStartTick) + partialTick) / 20f;
        float hurtTime = ((this.lastEntity.tickCount - this.petShrimpHurtStartTick) + partialTick) / 20f;
        String animation;
        float animationTime;
        if (this.petShrimpHurtState == PET_SHRIMP_HURT_RAISE) {
            animation = "pet_shrimp.hurtraise";
            animationTime = hurtTime;
            if (hurtTime >= 0.5f) {
                this.petShrimpHurtState = PET_SHRIMP_HURT_LOOP;
                this.petShrimpHurtStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.hurt";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpHurtState == PET_SHRIMP_HURT_LOOP) {
            animation = "pet_shrimp.hurt";
            animationTime = hurtTime;
            if (this.petShrimpHurtTimer <= 0) {
                this.petShrimpHurtState = PET_SHRIMP_HURT_LOWER;
                this.petShrimpHurtStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.hurtlower";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpHurtState == PET_SHRIMP_HURT_LOWER) {
            animation = "pet_shrimp.hurtlower";
            animationTime = hurtTime;
            if (hurtTime >= 0.5f) {
                this.petShrimpHurtState = PET_SHRIMP_HURT_NONE;
                this.petShrimpIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.idle";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpEatState == PET_SHRIMP_EAT_RAISE) {
            animation = "pet_shrimp.raiseeat";
            animationTime = eatTime;
            // The raise lasts 1.5417 s. If the player has already stopped eating when it ends, the
            // lower is scheduled for the end of the first 1.875 s loop.
            if (eatTime >= 1.5417f) {
                this.petShrimpEatState = PET_SHRIMP_EAT_LOOP;
                this.petShrimpEatStartTick = this.lastEntity.tickCount;
                this.petShrimpLowerPending = !isEating;
                this.petShrimpLowerAtTime = 1.875f;
                animation = "pet_shrimp.eat";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpEatState == PET_SHRIMP_EAT_LOOP) {
            animation = "pet_shrimp.eat";
            animationTime = eatTime;
            // Eating again cancels a scheduled lower.
            if (isEating) {
                this.petShrimpLowerPending = false;
                this.petShrimpLowerAtTime = 0.0f;
            } else if (!this.petShrimpLowerPending) {
                this.petShrimpLowerPending = true;
                // Example: stopping at eatTime 4.2 gives floor(4.2 / 1.875) = 2 completed loops,
                // so the lower starts at 3 × 1.875 = 5.625 s, the end of the loop in progress.
                float completedLoops = (float) Mth.floor(eatTime / 1.875f);
                this.petShrimpLowerAtTime = (completedLoops + 1.0f) * 1.875f;
            }
            if (this.petShrimpLowerPending && eatTime >= this.petShrimpLowerAtTime) {
                this.petShrimpEatState = PET_SHRIMP_EAT_LOWER;
                this.petShrimpEatStartTick = this.lastEntity.tickCount;
                this.petShrimpLowerPending = false;
                this.petShrimpLowerAtTime = 0.0f;
                animation = "pet_shrimp.lowereat";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpEatState == PET_SHRIMP_EAT_LOWER) {
            animation = "pet_shrimp.lowereat";
            animationTime = eatTime;
            // The lower also lasts 1.5417 s, matching the raise.
            if (eatTime >= 1.5417f) {
                this.petShrimpEatState = PET_SHRIMP_EAT_NONE;
                this.petShrimpIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.idle";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpSwimState == PET_SHRIMP_SWIM_RAISE) {
            animation = "pet_shrimp.raiseswim";
            animationTime = swimTime;
            // 0.7083 s is the length of both the swim raise and the swim lower.
            if (swimTime >= 0.7083f) {
                this.petShrimpSwimState = PET_SHRIMP_SWIM_LOOP;
                this.petShrimpSwimStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.swim";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpSwimState == PET_SHRIMP_SWIM_LOOP) {
            animation = "pet_shrimp.swim";
            animationTime = swimTime;
            // The swim loop has no timer; it runs until the swim condition ends.
            if (!isSwimming) {
                this.petShrimpSwimState = PET_SHRIMP_SWIM_LOWER;
                this.petShrimpSwimStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.lowerswim";
                animationTime = 0.0f;
            }
        } else if (this.petShrimpSwimState == PET_SHRIMP_SWIM_LOWER) {
            animation = "pet_shrimp.lowerswim";
            animationTime = swimTime;
            if (swimTime >= 0.7083f) {
                this.petShrimpSwimState = PET_SHRIMP_SWIM_NONE;
                this.petShrimpIdleStartTick = this.lastEntity.tickCount;
                animation = "pet_shrimp.idle";
                animationTime = 0.0f;
            }
        } else {
            animation = "pet_shrimp.idle";
            animationTime = ((this.lastEntity.tickCount - this.petShrimpIdleStartTick) + partialTick) / 20f;
        }
        ResourceLocation shrimpTexture = animation.equals("pet_shrimp.raiseswim")
            || animation.equals("pet_shrimp.swim")
            || animation.equals("pet_shrimp.lowerswim")
            || animation.equals("pet_shrimp.hurt") ? PET_SHRIMP_DRY_TEXTURE : PET_SHRIMP_TEXTURE;
        // The eating sound starts only during the eat loop with cosmetic sounds enabled, and only
        // if no earlier sound exists or that sound has stopped, so one sound plays at a time.
        boolean shrimpEatLooping = this.petShrimpEatState == PET_SHRIMP_EAT_LOOP && animation.equals("pet_shrimp.eat");
        if (shrimpEatLooping && ModConfig.CLIENT.enableCosmeticSounds.get()
            && (this.petShrimpEatingSound == null || this.petShrimpEatingSound.isStopped())) {
            LivingEntity soundEntity = this.lastEntity;
            // The condition stays true while the eat loop runs, the shrimp cosmetic remains, this
            // model is still drawing the same entity, and cosmetic sounds stay enabled.
            this.petShrimpEatingSound = new PetShrimpEatingSound(
                soundEntity,
                () -> this.petShrimpEatState == PET_SHRIMP_EAT_LOOP
                    && hasPetShrimpCosmetic(this.currentItem)
                    && this.lastEntity == soundEntity
                    && ModConfig.CLIENT.enableCosmeticSounds.get()
            );
            Minecraft.getInstance().getSoundManager().play(this.petShrimpEatingSound);
        }
        this.renderBucketCosmeticModel("pet_shrimp", PET_SHRIMP_ANIMATION, animation, shrimpTexture, -1, poseStack, bufferSource, packedLight, packedOverlay, animationTime, null);
    }

    private boolean hasSalmonBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(Items.SALMON_BUCKET);
    }

    private boolean hasTadpoleBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(Items.TADPOLE_BUCKET);
    }

    private boolean hasCodBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(Items.COD_BUCKET);
    }

    private boolean hasTropicalFishBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(Items.TROPICAL_FISH_BUCKET);
    }

    private boolean hasPufferfishBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        return cosmeticBackItem.is(Items.PUFFERFISH_BUCKET);
    }

    /**
     * Advances the puff cycle once per call. A hit starts a puff from the normal or unpuffing
     * state, while a hit during the puff or puffed idle only refreshes the timer. The puffed idle
     * holds until the timer runs out, then the fish unpuffs over the same animation length.
     */
    private void updatePufferState() {
        if (this.lastEntity == null) {
            return;
        }
        if (this.lastEntity.hurtTime > 0) {
            this.puffTimer = PUFF_HOLD_TIME;
            if (this.pufferState == PUFF_NORMAL || this.pufferState == PUFF_DOWN) {
                this.pufferState = PUFF_UP;
                this.pufferAnimStartTick = this.lastEntity.tickCount;
            }
        }

        if (this.puffTimer > 0) {
            this.puffTimer--;
        }

        // Elapsed uses whole ticks without the partial tick. Example: 15 ticks after the start
        // gives 0.75 s, which ends a 0.75 s animation.
        float elapsed = (this.lastEntity.tickCount - this.pufferAnimStartTick) / 20f;
        if (this.pufferState == PUFF_UP) {
            if (elapsed >= this.pufferAnimationLength) {
                this.pufferState = PUFF_IDLE;
                // The expand sound plays when the puff animation finishes, not at the moment of
                // the hit.
                this.playPufferExpandSound();
            }
        } else if (this.pufferState == PUFF_IDLE) {
            if (this.puffTimer <= 0) {
                this.pufferState = PUFF_DOWN;
                this.pufferAnimStartTick = this.lastEntity.tickCount;
                // The contract sound plays at the start of the unpuff, and the unpuff clock
                // restarts from this tick.
                this.playPufferContractSound();
            }
        } else if (this.pufferState == PUFF_DOWN) {
            if (elapsed >= this.pufferAnimationLength) {
                this.pufferState = PUFF_NORMAL;
            }
        }
    }

    /**
     * Plays at the entity's position with fixed volume and pitch; it does nothing when cosmetic
     * sounds are off or there is no entity or client level.
     */
    private void playPufferExpandSound() {
        if (!ModConfig.CLIENT.enableCosmeticSounds.get()) {
            return;
        }
        if (this.lastEntity == null || Minecraft.getInstance().level == null) {
            return;
        }
        Minecraft.getInstance().level.playLocalSound(
            this.lastEntity.getX(),
            this.lastEntity.getY(),
            this.lastEntity.getZ(),
            SoundEvents.PUFFER_FISH_BLOW_UP,
            net.minecraft.sounds.SoundSource.PLAYERS,
            0.8f,
            1.0f,
            false
        );
    }

    /**
     * Same checks as the expand sound, playing the blow-out sound instead.
     */
    private void playPufferContractSound() {
        if (!ModConfig.CLIENT.enableCosmeticSounds.get()) {
            return;
        }
        if (this.lastEntity == null || Minecraft.getInstance().level == null) {
            return;
        }
        Minecraft.getInstance().level.playLocalSound(
            this.lastEntity.getX(),
            this.lastEntity.getY(),
            this.lastEntity.getZ(),
            SoundEvents.PUFFER_FISH_BLOW_OUT,
            net.minecraft.sounds.SoundSource.PLAYERS,
            0.8f,
            1.0f,
            false
        );
    }

    /**
     * The packed variant holds the base color id in bits 16 to 23. Example: packed 0x0A0B0001
     * gives base id 0x0B = 11.
     */
    private int getTropicalFishBaseColor(ItemStack bucket) {
        int packed = this.getTropicalFishPackedVariant(bucket);
        int colorId = (packed >> 16) & 0xFF;
        return getDyeColorArgb(colorId);
    }

    /**
     * The pattern color id sits in the top byte, bits 24 to 31. Example: packed 0x0A0B0001 gives
     * pattern id 0x0A = 10.
     */
    private int getTropicalFishPatternColor(ItemStack bucket) {
        int packed = this.getTropicalFishPackedVariant(bucket);
        int colorId = (packed >> 24) & 0xFF;
        return getDyeColorArgb(colorId);
    }

    /**
     * Reads BucketVariantTag first, then Variant, and accepts only an int tag (type 3). Missing
     * data, or neither tag, gives 0, and both color ids taken from 0 are 0.
     */
    private int getTropicalFishPackedVariant(ItemStack bucket) {
        CustomData entityData = bucket.get(DataComponents.BUCKET_ENTITY_DATA);
        if (entityData == null) {
            return 0;
        }
        CompoundTag tag = entityData.copyTag();
        if (tag.contains("BucketVariantTag", 3)) {
            return tag.getInt("BucketVariantTag");
        }
        if (tag.contains("Variant", 3)) {
            return tag.getInt("Variant");
        }
        return 0;
    }

    /**
     * Ids 0 to 15 map to fixed opaque ARGB values; any other id gets the same value as id 0.
     */
    private int getDyeColorArgb(int colorId) {
        return switch (colorId) {
            case 0 -> 0xFFF9FFFE;
            case 1 -> 0xFFF9801D;
            case 2 -> 0xFFC74EBD;
            case 3 -> 0xFF3AB3DA;
            case 4 -> 0xFFFED83D;
            case 5 -> 0xFF80C71F;
            case 6 -> 0xFFF38BAA;
            case 7 -> 0xFF474F52;
            case 8 -> 0xFF9D9D97;
            case 9 -> 0xFF169C9C;
            case 10 -> 0xFF8932B8;
            case 11 -> 0xFF3C44AA;
            case 12 -> 0xFF835432;
            case 13 -> 0xFF5E7C16;
            case 14 -> 0xFFB02E26;
            case 15 -> 0xFF1D1D21;
            default -> 0xFFF9FFFE;
        };
    }

    /**
     * Returns the caller's timer unchanged unless sounds are on, an entity and a level exist, the
     * timer has passed, and a 1 percent roll succeeds on this call. After playing, it returns a
     * new timer 100 to 299 ticks ahead. Example: playing at tick 500 with a nextInt result of 50
     * returns 650. Pitch varies from 0.9 to 1.1.
     */
    private int tryPlayBucketAmbientSound(int nextSoundTick, net.minecraft.sounds.SoundEvent sound, float volume) {
        if (!ModConfig.CLIENT.enableCosmeticSounds.get()) {
            return nextSoundTick;
        }
        if (this.lastEntity == null || Minecraft.getInstance().level == null) {
            return nextSoundTick;
        }
        if (this.lastEntity.tickCount < nextSoundTick) {
            return nextSoundTick;
        }
        if (this.lastEntity.getRandom().nextFloat() > 0.01f) {
            return nextSoundTick;
        }
        Minecraft.getInstance().level.playLocalSound(
            this.lastEntity.getX(),
            this.lastEntity.getY(),
            this.lastEntity.getZ(),
            sound,
            net.minecraft.sounds.SoundSource.PLAYERS,
            volume,
            0.9f + this.lastEntity.getRandom().nextFloat() * 0.2f,
            false
        );
        return this.lastEntity.tickCount + 100 + this.lastEntity.getRandom().nextInt(200);
    }

    /**
     * Variant 0, a missing Variant (read as 0), and any value outside 1 to 4 all use the default
     * texture.
     */
    private ResourceLocation getAxolotlCosmeticTexture() {
        ItemStack cosmetic = this.getCosmeticBackItem(this.currentItem);
        if (!cosmetic.is(Items.AXOLOTL_BUCKET)) {
            return BUCKET_AXOLOTL_TEXTURE;
        }
        CustomData entityData = cosmetic.get(DataComponents.BUCKET_ENTITY_DATA);
        if (entityData == null) {
            return BUCKET_AXOLOTL_TEXTURE;
        }
        CompoundTag tag = entityData.copyTag();
        int variant = tag.getInt("Variant");
        return switch (variant) {
            case 1 -> AXOLOTL_WILD_TEXTURE;
            case 2 -> AXOLOTL_GOLD_TEXTURE;
            case 3 -> AXOLOTL_CYAN_TEXTURE;
            case 4 -> AXOLOTL_BLUE_TEXTURE;
            default -> BUCKET_AXOLOTL_TEXTURE;
        };
    }
    
    private boolean isBanner(ItemStack stack) {
        return stack.getItem() instanceof net.minecraft.world.item.BannerItem;
    }
    
    private boolean hasAxolotlBucketCosmetic(ItemStack backpack) {
        ItemStack cosmeticBackItem = this.getCosmeticBackItem(backpack);
        if (cosmeticBackItem.isEmpty()) {
            return false;
        }
        return cosmeticBackItem.is(Items.AXOLOTL_BUCKET);
    }

    /**
     * Three passes over the same geometry at the same time: the bucket untinted, the body in the
     * base color, and the pattern in the pattern color. Each pass reapplies the same animation, so
     * the layers line up.
     */
    private void renderBucketTropicalFishCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float time = (this.lastEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)) / 20f;
        ItemStack fishBucket = this.getCosmeticBackItem(this.currentItem);
        this.renderBucketCosmeticModel("bucket_tropicalfish", BUCKET_TROPICALFISH_ANIMATION, "bucket_tropicalfish.idle", BUCKET_TROPICALFISH_BUCKET_TEXTURE, -1, poseStack, bufferSource, packedLight, packedOverlay, time, null);
        this.renderBucketCosmeticModel("bucket_tropicalfish", BUCKET_TROPICALFISH_ANIMATION, "bucket_tropicalfish.idle", BUCKET_TROPICALFISH_TEXTURE, this.getTropicalFishBaseColor(fishBucket), poseStack, bufferSource, packedLight, packedOverlay, time, null);
        this.renderBucketCosmeticModel("bucket_tropicalfish", BUCKET_TROPICALFISH_ANIMATION, "bucket_tropicalfish.idle", BUCKET_TROPICALFISH_PATTERN_TEXTURE, this.getTropicalFishPatternColor(fishBucket), poseStack, bufferSource, packedLight, packedOverlay, time, null);
    }

    private void renderBucketCodCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Time is the entity's age in seconds, so the idle loop runs continuously instead of
        // restarting.
        float time = (this.lastEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)) / 20f;
        this.renderBucketCosmeticModel("bucket_cod", BUCKET_COD_ANIMATION, "bucket_cod.idle", BUCKET_COD_TEXTURE, -1, poseStack, bufferSource, packedLight, packedOverlay, time, null);
    }

    private void renderBucketSalmonCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float time = (this.lastEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)) / 20f;
        this.renderBucketCosmeticModel("bucket_salmon", BUCKET_SALMON_ANIMATION, "bucket_salmon.idle", BUCKET_SALMON_TEXTURE, -1, poseStack, bufferSource, packedLight, packedOverlay, time, null);
    }

    private void renderBucketTadpoleCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float time = (this.lastEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)) / 20f;
        this.renderBucketCosmeticModel("bucket_tadpole", BUCKET_TADPOLE_ANIMATION, "bucket_tadpole.idle", BUCKET_TADPOLE_TEXTURE, -1, poseStack, bufferSource, packedLight, packedOverlay, time, null);
    }

    /**
     * During the puff and unpuff, time counts from the animation start so each plays from its
     * first frame; the idle and puffed idle loops use the entity's full age. The hide predicate
     * hides the pufferfish bone while puffed idle and the puffedfish bone while normal; during the
     * two transitions both bones are drawn.
     */
    private void renderBucketPufferfishCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        float time;
        if (this.pufferState == PUFF_UP || this.pufferState == PUFF_DOWN) {
            time = ((this.lastEntity.tickCount - this.pufferAnimStartTick) + partialTick) / 20f;
        } else {
            time = (this.lastEntity.tickCount + partialTick) / 20f;
        }
        String animation = switch (this.pufferState) {
            case PUFF_UP -> "bucket_pufferfish.puff";
            case PUFF_IDLE -> "bucket_pufferfish.puffidle";
            case PUFF_DOWN -> "bucket_pufferfish.unpuff";
            default -> "bucket_pufferfish.idle";
        };
        this.renderBucketCosmeticModel(
            "bucket_pufferfish",
            BUCKET_PUFFERFISH_ANIMATION,
            animation,
            BUCKET_PUFFERFISH_TEXTURE,
            -1,
            poseStack,
            bufferSource,
            packedLight,
            packedOverlay,
            time,
            bone -> {
                if (bone.getName().equals("pufferfish")) {
                    return this.pufferState == PUFF_IDLE;
                }
                if (bone.getName().equals("puffedfish")) {
                    return this.pufferState == PUFF_NORMAL;
                }
                return false;
            }
        );
    }

    private void renderBucketAxolotlCosmetic(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float time = 0.0f;
        if (this.lastEntity != null) {
            time = (this.lastEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)) / 20f;
        }
        this.renderBucketCosmeticModel(
            "bucket_axolotl",
            BUCKET_AXOLOTL_ANIMATION,
            "bucket_axolotl.idle",
            this.getAxolotlCosmeticTexture(),
            -1,
            poseStack,
            bufferSource,
            packedLight,
            packedOverlay,
            time,
            null
        );
    }

    /**
     * A hidden bone skips its whole subtree, because it returns before recursing. Rotation comes
     * from the animation's override when one is set, otherwise from the rest rotation; scale is
     * applied only when some axis differs from 1.
     */
    private void renderBucketCosmeticBone(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, ResourceLocation texture, int renderColor, java.util.function.Predicate<GeometryBone> hidePredicate) {
        if (hidePredicate != null && hidePredicate.test(bone)) {
            return;
        }
        poseStack.pushPose();

        if (!bone.getPos().equals(new Vector3f(0f, 0f, 0f))) {
            poseStack.translate(-bone.getPos().x() / 16f, -bone.getPos().y() / 16f, bone.getPos().z() / 16f);
        }
        poseStack.translate(bone.getPivot().x() / 16f, bone.getPivot().y() / 16f, bone.getPivot().z() / 16f);

        if (bone.getAnimationRotationOverride() != null) {
            poseStack.mulPose(bone.getAnimationRotationOverride());
        } else {
            Vector3f rot = bone.getRotation();
            Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());
            poseStack.mulPose(rotationQuat);
        }

        if (bone.getScale().x() != 1f || bone.getScale().y() != 1f || bone.getScale().z() != 1f) {
            poseStack.scale(bone.getScale().x(), bone.getScale().y(), bone.getScale().z());
        }
        // Only the pet_bat bone gets a spring sway, and only during the plain night idle. The
        // target offset is twice the negative vertical speed, clamped to plus or minus 2 pixels.
        // Example: falling at 0.5 per tick gives a target of 1.0 / 16 = 0.0625.
        if (bone.getName().equals("pet_bat") && this.petBatWasNight && this.petBatTransition == PET_BAT_NONE && this.petBatEatState == PET_BAT_EAT_NONE && this.petBatHoldState == PET_BAT_HOLD_NONE && this.lastEntity != null) {
            double motionY = this.lastEntity.getDeltaMovement().y;
            float targetOffset = Mth.clamp((float) (-motionY * 2.0), -2.0f, 2.0f) / 16f;
            // When a fall stops sharply, going from below -0.08 to above -0.02, the velocity gets
            // a downward kick of 0.055, so the bat bounces.
            boolean stoppedFalling = this.petBatLastMotionY < -0.08 && motionY > -0.02;
            if (stoppedFalling) {
                this.petBatFlightVelocity -= 0.055f;
            }
            this.petBatLastMotionY = motionY;
            float stiffness = 0.18f;
            float damping = 0.72f;
            // The velocity gains 18 percent of the gap to the target and then keeps 72 percent of
            // itself, and the offset moves by it. The offset shifts the bat up and back by 0.55 of
            // its value and tilts it by -60 degrees per block of offset.
            this.petBatFlightVelocity += (targetOffset - this.petBatFlightOffset) * stiffness;
            this.petBatFlightVelocity *= damping;
            this.petBatFlightOffset += this.petBatFlightVelocity;
            this.petBatFlightOffset = Mth.clamp(this.petBatFlightOffset, -0.1875f, 0.1875f);
            poseStack.translate(0.0f, this.petBatFlightOffset, this.petBatFlightOffset * 0.55f);
            poseStack.mulPose(Axis.XP.rotationDegrees(this.petBatFlightOffset * -60.0f));
        }

        poseStack.translate(-bone.getPivot().x() / 16f, -bone.getPivot().y() / 16f, -bone.getPivot().z() / 16f);

        // Effects spawn only on ticks divisible by 8, and shouldSpawnBatEatingEffect allows one
        // per tick per entity even if the entity is drawn more than once in that tick.
        if (bone.getName().equals("mango")
            && this.petBatEatingParticlesActive
            && this.lastEntity != null
            && this.lastEntity.level().isClientSide
            && this.lastEntity.tickCount % 8 == 0
            && shouldSpawnBatEatingEffect(this.lastEntity)) {
            // Transforms a fixed local point through the current pose and adds the camera
            // position, because the pose is relative to the camera; the sum is a world position
            // for the particle and the sound.
            Vector3f renderPos = poseStack.last().pose().transformPosition(0.0f, 0.55f, -0.28f, new Vector3f());
            net.minecraft.world.phys.Vec3 cameraPos = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            this.lastEntity.level().addParticle(
                new net.minecraft.core.particles.ItemParticleOption(
                    net.minecraft.core.particles.ParticleTypes.ITEM,
                    new net.minecraft.world.item.ItemStack(Items.GLOW_BERRIES)
                ),
                cameraPos.x + renderPos.x(),
                cameraPos.y + renderPos.y(),
                cameraPos.z + renderPos.z(),
                (this.lastEntity.getRandom().nextDouble() - 0.5) * 0.03,
                0.025,
                (this.lastEntity.getRandom().nextDouble() - 0.5) * 0.03
            );
            Minecraft.getInstance().level.playLocalSound(
                cameraPos.x + renderPos.x(),
                cameraPos.y + renderPos.y(),
                cameraPos.z + renderPos.z(),
                SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS,
                0.12f,
                1.0f + this.lastEntity.getRandom().nextFloat() * 0.15f,
                false
            );
        }

        // Every cube of a bone uses the same cutout buffer with the given tint, and the glint
        // follows the backpack stack.
        if (!bone.getCubes().isEmpty()) {
            VertexConsumer cosmeticBuffer = ItemRenderer.getFoilBuffer(
                bufferSource,
                RenderType.entityCutoutNoCull(texture),
                false,
                this.currentItem.hasFoil()
            );
            for (GeometryCube cube : bone.getCubes()) {
                poseStack.pushPose();
                cube.render(poseStack, cosmeticBuffer, packedLight, packedOverlay, renderColor);
                poseStack.popPose();
            }
        }

        for (GeometryBone child : bone.getChildren()) {
            this.renderBucketCosmeticBone(child, poseStack, bufferSource, packedLight, packedOverlay, texture, renderColor, hidePredicate);
        }

        poseStack.popPose();
    }

    /**
     * put returns the tick stored earlier for this id; a first call or a different tick returns
     * true, and a second call in the same tick returns false.
     */
    private static boolean shouldSpawnBatEatingEffect(LivingEntity entity) {
        int entityId = entity.getId();
        int currentTick = entity.tickCount;
        Integer previousTick = LAST_BAT_EAT_EFFECT_TICK.put(entityId, currentTick);
        return previousTick == null || previousTick != currentTick;
    }

    /**
     * Applies the named animation at the given time to the geometry shared under that name, then
     * walks the geometry, so bone overrides match this call. Everything is drawn rotated 180
     * degrees about Y. Missing or empty geometry draws nothing.
     */
    private void renderBucketCosmeticModel(String geometryName, ResourceLocation animationFile, String animationName, ResourceLocation texture, int renderColor, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, float time, java.util.function.Predicate<GeometryBone> hidePredicate) {
        var model = GeometryStorage.getGeometry(geometryName);
        if (model == null || model.getIdentifier().equals("geometry.empty")) {
            return;
        }
        BedrockAnimationPlayer.apply(model, animationFile, animationName, time);
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f));
        for (GeometryBone rootBone : model.getTopBones().values()) {
            this.renderBucketCosmeticBone(rootBone, poseStack, bufferSource, packedLight, packedOverlay, texture, renderColor, hidePredicate);
        }
        poseStack.popPose();
    }

    /**
     * The cosmetic inventory is a three-slot handler stored in custom data under CosmeticInventory
     * as a compound (type 10): slot 0 is the button material, slot 1 the back item, slot 2 the
     * pattern. It is decoded afresh on every call and needs a local player for registry access.
     */
    private ItemStack getCosmeticPatternItem(ItemStack backpack) {
        CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("CosmeticInventory", 10)) {
            return ItemStack.EMPTY;
        }
        net.neoforged.neoforge.items.ItemStackHandler handler = new net.neoforged.neoforge.items.ItemStackHandler(3);
        if (Minecraft.getInstance().player == null) {
            return ItemStack.EMPTY;
        }
        handler.deserializeNBT(Minecraft.getInstance().player.registryAccess(), tag.getCompound("CosmeticInventory"));
        return handler.getStackInSlot(2);
    }

    /**
     * A pattern item maps to patterns/<item path>.png in this mod's namespace, used only when that
     * resource exists; otherwise the plain base. Example: an item with path red_wool looks for
     * textures/model/patterns/red_wool.png.
     */
    private ResourceLocation getBackpackBaseTexture(ItemStack backpack) {
        ItemStack pattern = this.getCosmeticPatternItem(backpack);
        if (pattern.isEmpty()) {
            return BASE_TEXTURE;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(pattern.getItem());
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
            "modular_backpacks",
            "textures/model/patterns/" + itemId.getPath() + ".png"
        );
        if (Minecraft.getInstance().getResourceManager().getResource(texture).isPresent()) {
            return texture;
        }
        return BASE_TEXTURE;
    }

    /**
     * A dye counts only when custom data holds backpack_dye as an int (type 3).
     */
    private static boolean hasBackpackDye(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains("backpack_dye", 3);
    }

    /**
     * Discards the stored top byte and forces full opacity. Example: a stored 0x12AABBCC becomes
     * 0xFFAABBCC.
     */
    private static int getBackpackDyeColor(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int rgb = tag.getInt("backpack_dye") & 0x00FFFFFF;
        return 0xFF000000 | rgb;
    }

    /**
     * Uses the rendered entity, or the local player when none was stored, and asks the
     * equipped-backpack helper whether the backpack sits in the chest slot; non-players always
     * give false.
     */
    private boolean isChestEquipped() {
        LivingEntity entity = this.lastEntity != null ? this.lastEntity : Minecraft.getInstance().player;
        if (entity instanceof Player player) {
            EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
            return equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST;
        }
        return false;
    }

    /**
     * Scales by 2, offsets and tilts by 6 degrees, then poses the elytra with the stored setupAnim
     * values. The elytra stack comes from the module cache, and the texture from the player's cape
     * or skin first.
     */
    private void renderElytra(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, int color) {
        LivingEntity renderEntity = this.lastEntity != null ? this.lastEntity : Minecraft.getInstance().player;
        if (renderEntity == null) {
            return;
        }

        ItemStack elytraStack = this.getEquippedElytra(renderEntity);
        if (elytraStack.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        poseStack.scale(2f, 2f, 2f);
        poseStack.translate(0, -0.75, 0.15);
        poseStack.mulPose(Axis.XP.rotationDegrees(-6));
        this.elytraModel.setupAnim(renderEntity, this.lastLimbSwing, this.lastLimbSwingAmount, this.lastAgeInTicks, this.lastNetHeadYaw, this.lastHeadPitch);
        ResourceLocation texture = this.getElytraTexture(elytraStack, renderEntity);
        VertexConsumer elytraBuffer = ItemRenderer.getArmorFoilBuffer(
            bufferSource,
            RenderType.armorCutoutNoCull(texture),
            elytraStack.hasFoil()
        );
        this.elytraModel.renderToBuffer(poseStack, elytraBuffer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }

    /**
     * Scans the cached module stacks; it returns false when there is no entity or the backpack
     * stack is empty.
     */
    private boolean hasElytraModule() {
        LivingEntity entity = this.lastEntity != null ? this.lastEntity : Minecraft.getInstance().player;
        if (entity == null || this.currentItem == null || this.currentItem.isEmpty()) {
            return false;
        }
        for (ItemStack stack : this.renderModuleStacks) {
            if (isUsableElytra(stack, entity)) {
                return true;
            }
        }
        return false;
    }

    private ItemStack getEquippedElytra(LivingEntity entity) {
        if (this.currentItem == null || this.currentItem.isEmpty()) {
            return ItemStack.EMPTY;
        }
        for (ItemStack stack : this.renderModuleStacks) {
            if (isUsableElytra(stack, entity)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * With the config option off, no module elytra counts. Otherwise a stack counts if it is an
     * ElytraItem, reports it can fly for the entity, or has a registry path containing elytra in
     * any letter case.
     */
    private boolean isUsableElytra(ItemStack stack, LivingEntity entity) {
        if (!ModConfig.COMMON.enableElytraModules.get()) {
            return false;
        }
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.ElytraItem) {
            return true;
        }
        if (entity != null && stack.canElytraFly(entity)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id.getPath().toLowerCase();
        return path.contains("elytra");
    }

    /**
     * A shown cape takes precedence over the skin's elytra texture; entities that are not client
     * players always get the vanilla elytra texture.
     */
    private ResourceLocation getElytraTexture(ItemStack elytraStack, LivingEntity renderEntity) {
        if (renderEntity instanceof AbstractClientPlayer clientPlayer) {
            PlayerSkin skin = clientPlayer.getSkin();
            if (clientPlayer.isModelPartShown(PlayerModelPart.CAPE) && skin.capeTexture() != null) {
                return skin.capeTexture();
            }
            if (skin.elytraTexture() != null) {
                return skin.elytraTexture();
            }
        }
        return ELYTRA_LOCATION;
    }

    /**
     * Matches on the item path only; pokedex, pokedex_red and any unknown path all use the default
     * texture.
     */
    private ResourceLocation getPokedexTexture(ItemStack moduleStack) {
        if (moduleStack.isEmpty()) {
            return POKEDEX_TEXTURE;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(moduleStack.getItem());
        return switch (id.getPath()) {
            case "pokedex", "pokedex_red" -> POKEDEX_TEXTURE;
            case "pokedex_blue" -> POKEDEX_BLUE_TEXTURE;
            case "pokedex_green" -> POKEDEX_GREEN_TEXTURE;
            case "pokedex_yellow" -> POKEDEX_YELLOW_TEXTURE;
            case "pokedex_pink" -> POKEDEX_PINK_TEXTURE;
            case "pokedex_black" -> POKEDEX_BLACK_TEXTURE;
            case "pokedex_white" -> POKEDEX_WHITE_TEXTURE;
            default -> POKEDEX_TEXTURE;
        };
    }

    private ResourceLocation getLanternTexture(ItemStack moduleStack) {
        return moduleStack.is(Items.SOUL_LANTERN) ? SOUL_LANTERN_TEXTURE : LANTERN_TEXTURE;
    }

    private ResourceLocation getDefaultModuleTexture(String moduleId) {
        return ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/model/" + moduleId + ".png");
    }

    /**
     * Example: tank1_topleft gives tank1, lantern_center gives null because center is not a known
     * position, and crafting gives crafting.
     */
    private String getModuleIdFromBoneName(String boneName) {
        // Check if it's a backpack bone (doesn't have position suffix)
        if (boneName.equals("backpack")) {
            return null; // Backpack has no module
        }
        
        // Single-module (not positional) - no underscore
        if (!boneName.contains("_")) {
            return boneName;
        }
        
        // Positional module - parse bone name
        String[] parts = boneName.split("_");
        if (parts.length < 2) {
            return null;
        }
        
        String position = parts[1];
        int slot = getSlotForPosition(position);
        if (slot == -1) {
            return null;
        }
        
        // Return the module ID (first part of bone name)
        return parts[0];
    }
    
    /**
     * Main backpack walk. The backpack bone is drawn in layers by renderBackpackBaseAndDyeMask,
     * and other visible bones use their module texture; tank bones then add fluid and lit lantern
     * bones add a glow pass. Visibility is checked per bone, so children are still visited when
     * their parent is hidden.
     */
    private void renderBoneWithTextures(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource,
                                       int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        
        // Translate to bone position
        if (!bone.getPos().equals(new Vector3f(0, 0, 0))) {
            poseStack.translate(-bone.getPos().x() / 16f, -bone.getPos().y() / 16f, bone.getPos().z() / 16f);
        }
        
        // Move to pivot point
        poseStack.translate(bone.getPivot().x() / 16f, bone.getPivot().y() / 16f, bone.getPivot().z() / 16f);
        
        // Apply rotation
        Vector3f rot = bone.getRotation();
        Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());
        poseStack.mulPose(rotationQuat);
        
        // Apply scale if needed
        if (bone.getScale().x() != 0f && bone.getScale().y() != 0f && bone.getScale().z() != 0f) {
            if (bone.getScale().x() != 1f || bone.getScale().y() != 1f || bone.getScale().z() != 1f) {
                poseStack.scale(bone.getScale().x(), bone.getScale().y(), bone.getScale().z());
            }
        }

        // Translate back from pivot
        poseStack.translate(-bone.getPivot().x() / 16f, -bone.getPivot().y() / 16f, -bone.getPivot().z() / 16f);
        
        // Check if this bone should be visible
        if (isBoneVisible(bone.getName()) && !bone.getCubes().isEmpty()) {
            if (bone.getName().equals("backpack")) {
                this.renderBackpackBaseAndDyeMask(bone, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                ResourceLocation texture = this.getTextureForBone(bone.getName());
                VertexConsumer customBuffer = ItemRenderer.getFoilBuffer(
                    bufferSource,
                    RenderType.entityCutout(texture),
                    false,
                    this.currentItem.hasFoil()
                );
                for (GeometryCube cube : bone.getCubes()) {
                    poseStack.pushPose();
                    cube.render(poseStack, customBuffer, packedLight, packedOverlay, color);
                    poseStack.popPose();
                }

                // Both tank1 and tank2 bones get a fluid box for the tank in their slot.
                if (bone.getName().startsWith("tank1_") || bone.getName().startsWith("tank2_")) {
                    this.renderTankFluidCube(bone, poseStack, bufferSource, packedLight, packedOverlay);
                }

                if (bone.getName().startsWith("lantern")
                    && this.isLanternGlowEnabledForBone(bone.getName())) {
                    ResourceLocation glowTexture = this.getLanternGlowTextureForBone(bone.getName());
                    VertexConsumer glowBuffer = ItemRenderer.getFoilBuffer(
                        bufferSource,
                        RenderType.eyes(glowTexture),
                        false,
                        false
                    );
                    for (GeometryCube cube : bone.getCubes()) {
                        poseStack.pushPose();
                        // The glow pass uses a fixed light value instead of packedLight and no
                        // tint.
                        cube.render(poseStack, glowBuffer, 15728880, packedOverlay, -1);
                        poseStack.popPose();
                    }
                }
            }
        }
        
        // Render children
        for (GeometryBone child : bone.getChildren()) {
            this.renderBoneWithTextures(child, poseStack, bufferSource, packedLight, packedOverlay, color);
        }
        
        poseStack.popPose();
    }

    /**
     * Draws a box of fluid inside the tank for this bone's slot, with height proportional to the
     * fill. Nothing is drawn if the position is unknown, no handler is set, the slot holds no
     * copper tank, the tank capability is missing or empty, or the capacity is not positive.
     */
    private void renderTankFluidCube(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        String[] parts = bone.getName().split("_");
        if (parts.length < 2) {
            return;
        }
        int slot = getSlotForPosition(parts[1]);
        if (slot == -1) {
            return;
        }
        if (this.renderModuleHandler == null) {
            return;
        }
        ItemStack moduleStack = this.renderModuleStacks[slot - 1];
        if (!(moduleStack.getItem() instanceof CopperTankItem)) {
            return;
        }

        IFluidHandler tank = moduleStack.getCapability(Capabilities.FluidHandler.ITEM);
        if (tank == null) {
            return;
        }

        FluidStack fluid = tank.getFluidInTank(0);
        if (fluid.isEmpty()) {
            return;
        }

        int capacity = tank.getTankCapacity(0);
        if (capacity <= 0) {
            return;
        }

        // Fill ratio clamped to the range 0 to 1. Example: 500 of 1000 gives 0.5.
        float fill = Math.max(0f, Math.min(1f, (float) fluid.getAmount() / (float) capacity));

        IClientFluidTypeExtensions fluidClient = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation texture = fluidClient.getStillTexture(fluid);
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(texture);

        // Alpha is forced to full, so a tint with zero alpha still draws.
        int tint = fluidClient.getTintColor(fluid) | 0xFF000000;

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        poseStack.pushPose();

        String position = parts[1];
        boolean left = position.equals("topleft") || position.equals("bottomleft");
        boolean top = position.equals("topleft") || position.equals("topright");

        // Fixed box for each corner, in blocks, with left and top choosing the side. The height
        // grows from the bottom: at fill 0.5 a top tank spans 0.365625 to 0.46875.
        float minX = left ? -0.378125f : 0.284375f;
        float maxX = left ? -0.284375f : 0.378125f;
        float fullMinY = top ? 0.365625f : 0.053125f;
        float fullMaxY = top ? 0.571875f : 0.259375f;
        float minY = fullMinY;
        float maxY = fullMinY + (fullMaxY - fullMinY) * fill;
        float minZ = -0.078125f;
        float maxZ = 0.078125f;

        this.renderFluidBox(
            poseStack,
            buffer,
            packedLight,
            packedOverlay,
            tint,
            sprite,
            minX,
            minY,
            minZ,
            maxX,
            maxY,
            maxZ
        );

        poseStack.popPose();
    }

    /**
     * Draws six faces using only the middle of the sprite, from 37.5 to 62.5 percent in each
     * direction, so every face shows the same crop whatever the box size.
     */
    private void renderFluidBox(
        PoseStack poseStack,
        VertexConsumer buffer,
        int packedLight,
        int packedOverlay,
        int color,
        TextureAtlasSprite sprite,
        float minX,
        float minY,
        float minZ,
        float maxX,
        float maxY,
        float maxZ
    ) {
        PoseStack.Pose pose = poseStack.last();
        float fullU0 = sprite.getU0();
        float fullU1 = sprite.getU1();
        float fullV0 = sprite.getV0();
        float fullV1 = sprite.getV1();
        float uSize = fullU1 - fullU0;
        float vSize = fullV1 - fullV0;
        float u0 = fullU0 + uSize * 0.375f;
        float u1 = fullU0 + uSize * 0.625f;
        float v0 = fullV0 + vSize * 0.375f;
        float v1 = fullV0 + vSize * 0.625f;

        // Faces in order: -Z, +Z, -X, +X, top and bottom, each with its outward normal.
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, u0, v1, u1, v0, 0f, 0f, -1f);
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, u0, v1, u1, v0, 0f, 0f, 1f);
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, u0, v1, u1, v0, -1f, 0f, 0f);
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, u0, v1, u1, v0, 1f, 0f, 0f);
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, u0, v1, u1, v0, 0f, 1f, 0f);
        this.addFluidQuad(pose, buffer, packedLight, packedOverlay, color, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, u0, v1, u1, v0, 0f, -1f, 0f);
    }

    /**
     * Emits four corners in the given order, with UVs (u0,v1), (u1,v1), (u1,v0), (u0,v0), and the
     * same color, overlay, light and normal on each.
     */
    private void addFluidQuad(
        PoseStack.Pose pose,
        VertexConsumer buffer,
        int packedLight,
        int packedOverlay,
        int color,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        float x3,
        float y3,
        float z3,
        float x4,
        float y4,
        float z4,
        float u0,
        float v1,
        float u1,
        float v0,
        float normalX,
        float normalY,
        float normalZ
    ) {
        buffer.addVertex(pose, x1, y1, z1).setColor(color).setUv(u0, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, normalX, normalY, normalZ);
        buffer.addVertex(pose, x2, y2, z2).setColor(color).setUv(u1, v1).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, normalX, normalY, normalZ);
        buffer.addVertex(pose, x3, y3, z3).setColor(color).setUv(u1, v0).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, normalX, normalY, normalZ);
        buffer.addVertex(pose, x4, y4, z4).setColor(color).setUv(u0, v0).setOverlay(packedOverlay).setLight(packedLight).setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Only players can have lit lanterns; the slot from the bone's position, which is -1 for an
     * unknown position, is passed on as is.
     */
    private boolean isLanternGlowEnabledForBone(String boneName) {
        if (this.lastEntity instanceof Player player) {
            String[] parts = boneName.split("_");
            if (parts.length < 2) {
                return false;
            }
            int slot = getSlotForPosition(parts[1]);
            return ModularBackpacksClient.ForgeEvents.isLanternModuleLit(player, slot);
        }
        return false;
    }

    /**
     * A soul lantern in the bone's slot picks the soul glow; anything else, including an unknown
     * position, gets the normal glow.
     */
    private ResourceLocation getLanternGlowTextureForBone(String boneName) {
        String[] parts = boneName.split("_");
        if (parts.length >= 2) {
            int slot = getSlotForPosition(parts[1]);
            if (slot != -1) {
                ItemStack moduleStack = this.renderModuleStacks[slot - 1];
                return moduleStack.is(Items.SOUL_LANTERN) ? SOUL_LANTERN_GLOW_TEXTURE : LANTERN_GLOW_TEXTURE;
            }
        }
        return LANTERN_GLOW_TEXTURE;
    }

    /**
     * Draws up to four passes over the same cubes, in order: base or pattern, dye mask tinted with
     * the dye color, trim, then button overlay, so later passes cover earlier ones where their
     * textures are opaque.
     */
    private void renderBackpackBaseAndDyeMask(GeometryBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        VertexConsumer baseBuffer = ItemRenderer.getFoilBuffer(
            bufferSource,
            RenderType.entityCutoutNoCull(this.getBackpackBaseTexture(this.currentItem)),
            false,
            this.currentItem.hasFoil()
        );
        for (GeometryCube cube : bone.getCubes()) {
            poseStack.pushPose();
            cube.render(poseStack, baseBuffer, packedLight, packedOverlay, -1);
            poseStack.popPose();
        }

        // The identity comparison holds because getBackpackBaseTexture returns the BASE_TEXTURE
        // constant itself when no pattern texture applies, so the dye mask is skipped for
        // patterned packs.
        if (hasBackpackDye(this.currentItem) && this.getBackpackBaseTexture(this.currentItem) == BASE_TEXTURE) {
            VertexConsumer dyeBuffer = ItemRenderer.getFoilBuffer(
                bufferSource,
                RenderType.entityCutoutNoCull(DYE_MASK_TEXTURE),
                false,
                this.currentItem.hasFoil()
            );
            int dyeColor = getBackpackDyeColor(this.currentItem);
            for (GeometryCube cube : bone.getCubes()) {
                poseStack.pushPose();
                cube.render(poseStack, dyeBuffer, packedLight, packedOverlay, dyeColor);
                poseStack.popPose();
            }
        }

        // No trim component, or no texture found along the whole fallback chain, skips the trim
        // pass.
        ResourceLocation trimTexture = this.getTrimTexture(this.currentItem);
        if (trimTexture != null) {
            VertexConsumer trimBuffer = ItemRenderer.getFoilBuffer(
                bufferSource,
                RenderType.entityCutoutNoCull(trimTexture),
                false,
                this.currentItem.hasFoil()
            );
            for (GeometryCube cube : bone.getCubes()) {
                poseStack.pushPose();
                cube.render(poseStack, trimBuffer, packedLight, packedOverlay, -1);
                poseStack.popPose();
            }
        }

        ItemStack cosmeticMaterial = this.getCosmeticButtonMaterial(this.currentItem);
        if (!cosmeticMaterial.isEmpty()) {
            ResourceLocation buttonTexture = this.getCosmeticButtonPaletteTexture(cosmeticMaterial);
            if (buttonTexture != null) {
                VertexConsumer cosmeticBuffer = ItemRenderer.getFoilBuffer(
                    bufferSource,
                    RenderType.entityCutoutNoCull(buttonTexture),
                    false,
                    this.currentItem.hasFoil()
                );
                for (GeometryCube cube : bone.getCubes()) {
                    poseStack.pushPose();
                    cube.render(poseStack, cosmeticBuffer, packedLight, packedOverlay, -1);
                    poseStack.popPose();
                }
            }
        }
    }

    /**
     * An empty material id means the item is not a known trim material, and no button overlay is
     * drawn.
     */
    private ResourceLocation getCosmeticButtonPaletteTexture(ItemStack materialStack) {
        String materialId = BackpackTrimMaterialIndex.getMaterialIdFromIngredient(materialStack);
        if (materialId.isEmpty()) {
            return null;
        }
        return COSMETIC_BUTTON_TEXTURE_CACHE.computeIfAbsent(materialId, id -> createCosmeticButtonPaletteTexture(materialStack, id));
    }

    /**
     * Builds a texture the size of the mask. Transparent mask pixels stay transparent; the others
     * keep their alpha and take the target palette color at the spot where the vanilla palette
     * matches the mask color. The result is registered under a path built from the material id, so
     * minecraft:gold gives dynamic/cosmetic_button/minecraft_gold. Any missing resource or read
     * error returns the plain overlay.
     */
    private ResourceLocation createCosmeticButtonPaletteTexture(ItemStack materialStack, String materialId) {
        ResourceLocation materialLoc = ResourceLocation.tryParse(materialId);
        if (materialLoc == null) {
            return COSMETIC_BUTTON_OVERLAY;
        }
        String paletteName = this.getTrimMaterialPaletteName(materialStack, materialId);
        ResourceLocation sourcePalette = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/trims/color_palettes/trim_palette.png");
        ResourceLocation targetPalette = ResourceLocation.fromNamespaceAndPath(materialLoc.getNamespace(), "textures/trims/color_palettes/" + paletteName + ".png");
        try {
            var resourceManager = Minecraft.getInstance().getResourceManager();
            try (InputStream maskStream = resourceManager.getResourceOrThrow(COSMETIC_BUTTON_OVERLAY).open();
                 InputStream sourcePaletteStream = resourceManager.getResourceOrThrow(sourcePalette).open();
                 InputStream targetPaletteStream = resourceManager.getResourceOrThrow(targetPalette).open()) {
                NativeImage mask = NativeImage.read(maskStream);
                NativeImage source = NativeImage.read(sourcePaletteStream);
                NativeImage target = NativeImage.read(targetPaletteStream);
                NativeImage recolored = new NativeImage(mask.getWidth(), mask.getHeight(), true);
                for (int y = 0; y < mask.getHeight(); y++) {
                    for (int x = 0; x < mask.getWidth(); x++) {
                        int pixel = mask.getPixelRGBA(x, y);
                        int alpha = (pixel >>> 24) & 0xFF;
                        if (alpha == 0) {
                            recolored.setPixelRGBA(x, y, 0);
                            continue;
                        }
                        int replacement = this.getPaletteReplacement(pixel, source, target);
                        recolored.setPixelRGBA(x, y, (alpha << 24) | (replacement & 0x00FFFFFF));
                    }
                }
                mask.close();
                source.close();
                target.close();
                ResourceLocation dynamicLocation = ResourceLocation.fromNamespaceAndPath(
                    "modular_backpacks",
                    "dynamic/cosmetic_button/" + materialId.replace(':', '_')
                );
                Minecraft.getInstance().getTextureManager().register(dynamicLocation, new net.minecraft.client.renderer.texture.DynamicTexture(recolored));
                return dynamicLocation;
            }
        } catch (Exception ignored) {
            return COSMETIC_BUTTON_OVERLAY;
        }
    }

    /**
     * Searches the area the two palettes share, row by row, for the first pixel whose RGB equals
     * the color's RGB, and returns the target pixel there; no match returns the input color. Alpha
     * plays no part in the match, and the caller replaces the result's alpha with the mask's.
     */
    private int getPaletteReplacement(int color, NativeImage sourcePalette, NativeImage targetPalette) {
        int sourceRgb = color & 0x00FFFFFF;
        int width = Math.min(sourcePalette.getWidth(), targetPalette.getWidth());
        int height = Math.min(sourcePalette.getHeight(), targetPalette.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((sourcePalette.getPixelRGBA(x, y) & 0x00FFFFFF) == sourceRgb) {
                    return targetPalette.getPixelRGBA(x, y);
                }
            }
        }
        return color;
    }

    /**
     * Uses the asset name of the first registered trim material whose ingredient matches the
     * stack; with no level or no match it falls back to the id without its namespace. Example: a
     * fallback of minecraft:gold gives gold.
     */
    private String getTrimMaterialPaletteName(ItemStack materialStack, String fallbackMaterialId) {
        if (Minecraft.getInstance().level == null) {
            return stripNamespace(fallbackMaterialId);
        }
        net.minecraft.core.Registry<net.minecraft.world.item.armortrim.TrimMaterial> materials =
            Minecraft.getInstance().level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.TRIM_MATERIAL);
        for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.armortrim.TrimMaterial>, net.minecraft.world.item.armortrim.TrimMaterial> entry : materials.entrySet()) {
            if (materialStack.is(entry.getValue().ingredient())) {
                return entry.getValue().assetName();
            }
        }
        return stripNamespace(fallbackMaterialId);
    }

    /**
     * Slot 1 of the cosmetic inventory; returns EMPTY when the tag is missing or there is no local
     * player to supply registry access.
     */
    private ItemStack getCosmeticBackItem(ItemStack backpack) {
        CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("CosmeticInventory", 10)) {
            return ItemStack.EMPTY;
        }
        net.neoforged.neoforge.items.ItemStackHandler handler = new net.neoforged.neoforge.items.ItemStackHandler(3);
        if (Minecraft.getInstance().player == null) {
            return ItemStack.EMPTY;
        }
        handler.deserializeNBT(Minecraft.getInstance().player.registryAccess(), tag.getCompound("CosmeticInventory"));
        return handler.getStackInSlot(1);
    }

    /**
     * Slot 0 of the cosmetic inventory, the button material; same empty cases as the back item.
     */
    private ItemStack getCosmeticButtonMaterial(ItemStack backpack) {
        CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("CosmeticInventory", 10)) {
            return ItemStack.EMPTY;
        }
        net.neoforged.neoforge.items.ItemStackHandler handler = new net.neoforged.neoforge.items.ItemStackHandler(3);
        if (Minecraft.getInstance().player == null) {
            return ItemStack.EMPTY;
        }
        handler.deserializeNBT(Minecraft.getInstance().player.registryAccess(), tag.getCompound("CosmeticInventory"));
        return handler.getStackInSlot(0);
    }
    
    /**
     * Lantern and pokedex bones pick a variant from the stack in their slot, and a few ids map to
     * fixed constants; every other id uses textures/model/<id>.png.
     */
    private ResourceLocation getTextureForBone(String boneName) {
        if (boneName.equals("backpack")) {
            return BASE_TEXTURE;
        }
        
        String moduleId = getModuleIdFromBoneName(boneName);
        if (moduleId == null) {
            return BASE_TEXTURE;
        }
        
        // Special handling for lantern variants
        if (moduleId.equals("lantern")) {
            String[] parts = boneName.split("_");
            if (parts.length >= 2) {
                int slot = getSlotForPosition(parts[1]);
                if (slot >= 1 && slot <= 4) {
                    return getLanternTexture(this.renderModuleStacks[slot - 1]);
                }
            }
            return LANTERN_TEXTURE;
        }

        if (moduleId.equals("pokedex")) {
            String[] parts = boneName.split("_");
            if (parts.length >= 2) {
                int slot = getSlotForPosition(parts[1]);
                if (slot >= 1 && slot <= 4) {
                    return getPokedexTexture(this.renderModuleStacks[slot - 1]);
                }
            }
            return POKEDEX_TEXTURE;
        }
        
        // Special handling for buckler3
        if (moduleId.equals("buckler3")) {
            return BUCKLER3_TEXTURE;
        }
        
        // Special handling for crafting station
        if (moduleId.equals("crafting")) {
            return CRAFTING_STATION_TEXTURE;
        }
        
        // Special handling for Aviators_Goggles
        if (moduleId.equals("aviatorsgoggles")) {
            return AVIATORS_GOGGLES_TEXTURE;
        }
        
        return getDefaultModuleTexture(moduleId);
    }

    /**
     * Example: minecraft:iron gives iron, and a value without a colon is returned unchanged.
     */
    private String stripNamespace(String value) {
        int i = value.indexOf(':');
        return i >= 0 ? value.substring(i + 1) : value;
    }

    /**
     * Fallback chain: the pattern with the full material, with the bare material and with iron,
     * then coast with the same three materials. The result is null if none yields a texture or the
     * trim lacks a registry key, and the bare-material retries are skipped when stripping changes
     * nothing.
     */
    private ResourceLocation getTrimTexture(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        var trim = stack.get(net.minecraft.core.component.DataComponents.TRIM);
        if (trim == null) {
            return null;
        }
        String fullPattern = trim.pattern().unwrapKey()
            .map(k -> k.location().toString())
            .orElse("");
        String fullMaterial = trim.material().unwrapKey()
            .map(k -> k.location().toString())
            .orElse("");
        if (fullPattern.isEmpty() || fullMaterial.isEmpty()) {
            return null;
        }
        String strippedPattern = stripNamespace(fullPattern);
        String strippedMaterial = stripNamespace(fullMaterial);

        // Vanilla patterns are looked up by bare name, others by full id;
        // falls back to the iron material and the coast pattern.
        String helperPattern = fullPattern.startsWith("minecraft:") ? strippedPattern : fullPattern;

        ResourceLocation texture = TrimPaletteHelper.getGeneratedTrimTexture(helperPattern, fullMaterial);
        if (texture == null && !strippedMaterial.equals(fullMaterial)) {
            texture = TrimPaletteHelper.getGeneratedTrimTexture(helperPattern, strippedMaterial);
        }
        if (texture == null) {
            texture = TrimPaletteHelper.getGeneratedTrimTexture(helperPattern, "iron");
        }
        if (texture == null) {
            texture = TrimPaletteHelper.getGeneratedTrimTexture("coast", fullMaterial);
        }
        if (texture == null && !strippedMaterial.equals(fullMaterial)) {
            texture = TrimPaletteHelper.getGeneratedTrimTexture("coast", strippedMaterial);
        }
        if (texture == null) {
            texture = TrimPaletteHelper.getGeneratedTrimTexture("coast", "iron");
        }
        return texture;
    }
    
    /**
     * First slot, 1 to 4, that holds a spyglass and whose slot key is down; -1 otherwise. Slots
     * are checked in order, so with two spyglasses and both keys down the lower slot wins.
     */
    private int getActiveSpyglassSlot(ItemStack backpack) {
        if (!(this.lastEntity instanceof Player player)) {
            return -1;
        }
        for (int i = 1; i <= 4; i++) {
            if ("spyglass".equals(getCachedModuleId(backpack, i))) {
                boolean keyDown = switch (i) {
                    case 1 -> ModularBackpacksClient.ForgeEvents.isModuleSlot1KeyDown();
                    case 2 -> ModularBackpacksClient.ForgeEvents.isModuleSlot2KeyDown();
                    case 3 -> ModularBackpacksClient.ForgeEvents.isModuleSlot3KeyDown();
                    case 4 -> ModularBackpacksClient.ForgeEvents.isModuleSlot4KeyDown();
                    default -> false;
                };
                if (keyDown) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same as the spyglass lookup but matches pokedex stacks in the cache and returns slot index
     * plus one.
     */
    private int getActivePokedexSlot(ItemStack backpack) {
        if (!(this.lastEntity instanceof Player player)) {
            return -1;
        }
        for (int slot = 0; slot < 4; slot++) {
            ItemStack module = this.renderModuleStacks[slot];
            if (BackpackCapabilityProvider.isCobblemonPokedex(module)) {
                boolean keyDown = switch (slot) {
                    case 0 -> ModularBackpacksClient.ForgeEvents.isModuleSlot1KeyDown();
                    case 1 -> ModularBackpacksClient.ForgeEvents.isModuleSlot2KeyDown();
                    case 2 -> ModularBackpacksClient.ForgeEvents.isModuleSlot3KeyDown();
                    case 3 -> ModularBackpacksClient.ForgeEvents.isModuleSlot4KeyDown();
                    default -> false;
                };
                if (keyDown) {
                    return slot + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first slot holding a sieve, whatever key is down; the caller checks separately
     * that the sieve is active.
     */
    private int getActiveAncientSieveSlot(ItemStack backpack) {
        if (!(this.lastEntity instanceof Player player)) {
            return -1;
        }
        for (int slot = 0; slot < 4; slot++) {
            ItemStack module = this.renderModuleStacks[slot];
            if (module.getItem() instanceof AncientSieveItem) {
                return slot + 1;
            }
        }
        return -1;
    }
    
    /**
     * While the glider, spyglass, pokedex scan or sieve is active, its bone at the active slot is
     * hidden. Other positional bones show when the slot's cached id equals the bone's module id,
     * and bones without an underscore show when any slot holds that id.
     */
    private boolean isBoneVisible(String boneName) {
        // Backpack is always visible
        if (boneName.equals("backpack")) {
            return true;
        }

        if (this.lastEntity instanceof Player player && ModularBackpacksClient.ForgeEvents.isGliderActiveFor(player)) {
            int gliderSlot = getActiveGliderSlot(this.currentItem);
            if (gliderSlot == 1 && boneName.equals("glider_topleft")) {
                return false;
            }
            if (gliderSlot == 2 && boneName.equals("glider_topright")) {
                return false;
            }
            if (gliderSlot == 3 && boneName.equals("glider_bottomleft")) {
                return false;
            }
            if (gliderSlot == 4 && boneName.equals("glider_bottomright")) {
                return false;
            }
        }

        if (this.lastEntity instanceof Player player && ModularBackpacksClient.ForgeEvents.shouldUseSpyglassModule(player)) {
            int firstSpyglassSlot = getActiveSpyglassSlot(this.currentItem);
            if (firstSpyglassSlot == 1 && boneName.equals("spyglass_topleft")) {
                return false;
            }
            if (firstSpyglassSlot == 2 && boneName.equals("spyglass_topright")) {
                return false;
            }
            if (firstSpyglassSlot == 3 && boneName.equals("spyglass_bottomleft")) {
                return false;
            }
            if (firstSpyglassSlot == 4 && boneName.equals("spyglass_bottomright")) {
                return false;
            }
        }

        if (this.lastEntity instanceof Player player && CobblemonPokedexScanClient.isBackpackPokedexScanning(player)) {
            int firstPokedexSlot = getActivePokedexSlot(this.currentItem);
            if (firstPokedexSlot == 1 && boneName.equals("pokedex_topleft")) {
                return false;
            }
            if (firstPokedexSlot == 2 && boneName.equals("pokedex_topright")) {
                return false;
            }
            if (firstPokedexSlot == 3 && boneName.equals("pokedex_bottomleft")) {
                return false;
            }
            if (firstPokedexSlot == 4 && boneName.equals("pokedex_bottomright")) {
                return false;
            }
        }

        if (this.lastEntity instanceof Player player && ModularBackpacksClient.ForgeEvents.isAncientSieveModuleActiveFor(player)) {
            int firstSieveSlot = getActiveAncientSieveSlot(this.currentItem);
            if (firstSieveSlot == 1 && boneName.equals("ancientsieve_topleft")) {
                return false;
            }
            if (firstSieveSlot == 2 && boneName.equals("ancientsieve_topright")) {
                return false;
            }
            if (firstSieveSlot == 3 && boneName.equals("ancientsieve_bottomleft")) {
                return false;
            }
            if (firstSieveSlot == 4 && boneName.equals("ancientsieve_bottomright")) {
                return false;
            }
        }
        
        // Positional module (moduleId_position)
        if (boneName.contains("_")) {
            String[] parts = boneName.split("_");
            if (parts.length < 2) {
                return false;
            }
            
            String moduleId = parts[0];
            String position = parts[1];
            
            // Check if this module is equipped in this position
            int slot = getSlotForPosition(position);
            if (slot == -1) {
                return false;
            }
            
            // tank1 and tank2 bones both accept a slot whose id is tank. Example:
            // tank2_bottomright is visible when slot 4 holds tank.
            String equippedModule = this.renderModuleIds[slot - 1];
            if ((moduleId.equals("tank1") || moduleId.equals("tank2")) && "tank".equals(equippedModule)) {
                return true;
            }
            
            // Check if the equipped module matches this specific module
            return moduleId.equals(equippedModule);
        }
        
        // Single module (not positional) - check if any module matches
        return isModuleEquipped(boneName);
    }
    
    /**
     * First slot holding a glider whose selection is active, as a 1-based slot; -1 if none.
     */
    private int getActiveGliderSlot(ItemStack backpack) {
        for (int slot = 0; slot < 4; slot++) {
            ItemStack module = this.renderModuleStacks[slot];
            if (module.getItem() instanceof GliderItem && ModuleSelectionHandler.isSelectedModuleActive(slot)) {
                return slot + 1;
            }
        }
        return -1;
    }

    private boolean isModuleEquipped(String moduleId) {
        for (int i = 1; i <= 4; i++) {
            if (moduleId.equals(getCachedModuleId(this.currentItem, i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The four position names map to 1-based slots; any other string gives -1, which callers treat
     * as no module position.
     */
    private int getSlotForPosition(String position) {
        return switch (position) {
            case "topleft" -> 1;
            case "topright" -> 2;
            case "bottomleft" -> 3;
            case "bottomright" -> 4;
            default -> -1;
        };
    }

    /**
     * Module items supply their own model id, and a few other items are recognized by registry id
     * or by item. Anything else gives null, so its slot shows no positional bone. The pokedex
     * check runs before the namespace checks.
     */
    private String getModuleIdFromStack(ItemStack moduleStack) {
        if (moduleStack.isEmpty()) {
            return null;
        }
        if (moduleStack.getItem() instanceof it.callefen.modular_backpacks.items.data.IModuleItem module) {
            return module.getModelId();
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(moduleStack.getItem());
        if (BackpackCapabilityProvider.isCobblemonPokedex(moduleStack)) {
            return "pokedex";
        }
        if (id.getNamespace().equals("create") && id.getPath().equals("goggles")) {
            return "goggles";
        }
        if (id.getNamespace().equals("aeronautics") && id.getPath().equals("aviators_goggles")) {
            return "aviatorsgoggles";
        }
        if (moduleStack.is(Items.JUKEBOX)) {
            return "jukebox";
        }
        if (moduleStack.is(Items.SPYGLASS)) {
            return "spyglass";
        }
        if (moduleStack.is(Items.LANTERN) || moduleStack.is(Items.SOUL_LANTERN)) {
            return "lantern";
        }
        if (id.getNamespace().equals("create") && id.getPath().equals("copper_backtank")) {
            return "backtankcopper";
        }
        if (id.getNamespace().equals("create") && id.getPath().equals("netherite_backtank")) {
            return "backtanknetherite";
        }
        return null;
    }

    /**
     * Reads the per-render id cache; the stack argument is not consulted. The slot is 1-based,
     * and anything outside 1 to 4 gives null.
     */
    private String getCachedModuleId(ItemStack stack, int slot) {
        int moduleSlot = slot - 1;
        if (moduleSlot < 0 || moduleSlot >= 4) {
            return null;
        }
        return this.renderModuleIds[moduleSlot];
    }
}
