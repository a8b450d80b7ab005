// Stand-in for JEI's IRecipeLookup: the recipes of one type, optionally including hidden ones.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<R> {
    IRecipeLookup<R> includeHidden();

    Stream<R> get();
}
