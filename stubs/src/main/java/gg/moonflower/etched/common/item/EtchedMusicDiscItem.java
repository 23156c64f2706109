// Stand-in for Etched's EtchedMusicDiscItem: a disc that plays an online track (its address kept in custom data "Url" here).
package gg.moonflower.etched.common.item;

import gg.moonflower.etched.api.record.PlayableRecord;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class EtchedMusicDiscItem extends Item implements PlayableRecord {
    public EtchedMusicDiscItem(Properties properties) {
        super(properties);
    }

    @Override
    public String getUrl(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains("Url") ? tag.getString("Url") : null;
    }
}
