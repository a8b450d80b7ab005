// Stand-in for SpongePowered Mixin's @At injection point annotation.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();
    String target() default "";
    int opcode() default -1;
}
