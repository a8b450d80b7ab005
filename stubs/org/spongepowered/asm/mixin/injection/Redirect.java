// Stand-in for SpongePowered Mixin's @Redirect annotation.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/**
 * Lacks Mixin's slice, expect and allow attributes.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Redirect {
    String[] method() default {};
    At at();
    boolean remap() default true;
    int require() default -1;
}
