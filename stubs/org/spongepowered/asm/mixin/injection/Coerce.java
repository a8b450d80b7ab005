// Stand-in for SpongePowered Mixin's @Coerce parameter annotation.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface Coerce {
}
