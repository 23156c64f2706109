/*
 * Item whose display name is always built by Component.m_237115_ from the key
 * item.minecraft.music_disc_13, styled with colour 0x55FFFF, whatever the stack holds. Its tooltip
 * derives a readable title from the CustomDiscSound string in the stack's tag. The sound ID's path
 * loses a "music_disc." prefix and a trailing all-digit suffix. Then underscores become spaces and
 * each word starts with a capital letter.
 */
package it.callefen.modular_backpacks.items;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CustomMusicDiscItem extends Item {

    public CustomMusicDiscItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_("item.minecraft.music_disc_13")
                .m_130938_(style -> style.m_178520_(0x55FFFF));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41782_()) {
            // When m_135820_ yields no ID, the null check below skips the custom line, but the
            // parent tooltip is still added at the end.
            ResourceLocation soundId = ResourceLocation.m_135820_(stack.m_41783_().m_128461_("CustomDiscSound"));
            if (soundId != null) {
                String name = soundId.m_135815_();

                if (name.startsWith("music_disc.")) {
                    name = name.substring("music_disc.".length());
                }

                // Drop a trailing numeric suffix such as "_2"
                int lastUnderscore = name.lastIndexOf('_');
                // The second condition demands at least one character after the underscore, so a
                // name ending in "_" keeps it. For example, path "music_disc.echo_field_2" loses
                // its prefix to become "echo_field_2", then becomes "echo_field". A suffix such as
                // "v2" is not all digits and stays.
                if (lastUnderscore >= 0 && lastUnderscore < name.length() - 1) {
                    String maybeNumber = name.substring(lastUnderscore + 1);
                    boolean allDigits = maybeNumber.chars().allMatch(Character::isDigit);
                    if (allDigits) {
                        name = name.substring(0, lastUnderscore);
                    }
                }

                // Title-case the remaining words
                name = name.replace('_', ' ');
                StringBuilder sb = new StringBuilder();
                // Runs of underscores leave empty parts after the split on single spaces; skipping
                // them avoids charAt(0) on an empty string. trim then drops the space appended
                // after the last word, so "echo field" becomes "Echo Field".
                for (String part : name.split(" ")) {
                    if (!part.isEmpty()) {
                        sb.append(Character.toUpperCase(part.charAt(0)));
                        if (part.length() > 1) sb.append(part.substring(1));
                        sb.append(' ');
                    }
                }
                name = sb.toString().trim();
                tooltip.add(Component.m_237113_(name).m_130940_(net.minecraft.ChatFormatting.GRAY));
            }
        }

        // The parent's lines come after the custom title, so the title is always listed first.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
