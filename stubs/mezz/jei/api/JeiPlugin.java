// Stand-in for JEI's @JeiPlugin marker; the stand-in runtime finds annotated classes by scanning class files.
package mezz.jei.api;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
