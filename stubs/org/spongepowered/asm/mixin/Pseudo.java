// Stand-in for SpongePowered Mixin's @Pseudo annotation (target may be absent).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Pseudo {
}
