// Stand-in for SpongePowered Mixin's @Shadow annotation.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Shadow {
    boolean remap() default true;
}
