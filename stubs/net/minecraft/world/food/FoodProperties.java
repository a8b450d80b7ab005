// Stand-in for Minecraft 1.20.1's FoodProperties (SRG builder members).
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean meat;
    private final boolean canAlwaysEat;

    FoodProperties(int nutrition, float saturationModifier, boolean meat, boolean canAlwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.meat = meat;
        this.canAlwaysEat = canAlwaysEat;
    }

    /**
     * The other values are stored but, unlike Minecraft, have no getters here.
     */
    public boolean canAlwaysEat() { return canAlwaysEat; }

    /**
     * Lacks Minecraft's fast-eating and effect builder options.
     */
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat;
        private boolean canAlwaysEat;

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder meat() {
            meat = true;
            return this;
        }

        public Builder m_38765_() {
            canAlwaysEat = true;
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, saturationModifier, meat, canAlwaysEat);
        }
    }
}
