/*
 * Lets other code move a slot on screen by writing Slot's final x and y through ISlotAccessor.
 * @Mutable allows these assignments to the final fields.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.utils.ISlotAccessor;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Slot.class)
public abstract class SlotAccessorMixin implements ISlotAccessor {
    
    @Shadow
    @Mutable
    @Final
    public int x;
    
    @Shadow
    @Mutable
    @Final
    public int y;

    @Override
    public void modular_backpacks$setX(int x) {
        this.x = x;
    }

    @Override
    public void modular_backpacks$setY(int y) {
        this.y = y;
    }
}
