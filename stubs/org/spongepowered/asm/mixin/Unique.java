// Stand-in for SpongePowered Mixin's @Unique annotation.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface Unique {
}
