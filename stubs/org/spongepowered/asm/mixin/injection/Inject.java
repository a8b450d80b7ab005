// Stand-in for SpongePowered Mixin's @Inject annotation.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/**
 * Lacks Mixin's slice, locals and expect attributes.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    String[] method() default {};
    At[] at();
    boolean cancellable() default false;
    boolean remap() default true;
    int require() default -1;
}
