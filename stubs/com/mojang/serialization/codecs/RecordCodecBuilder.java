// Stand-in for DFU's RecordCodecBuilder: builds record codecs from fields (group(...).apply(instance, ctor)).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    private final Function<JsonObject, F> decoder;
    private final Function<O, F> getter; // kept for the API shape; decoding does not need it

    public RecordCodecBuilder(Function<JsonObject, F> decoder, Function<O, F> getter) {
        this.decoder = decoder;
        this.getter = getter;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    /** Stand-in: decodes this builder's value from the record's JSON object. */
    public F decode(JsonObject object) { return decoder.apply(object); }

    /** Stand-in: a builder whose decoded value is mapped by function (used by Products.apply). */
    public <R> RecordCodecBuilder<O, R> map(Function<? super F, ? extends R> function) {
        return new RecordCodecBuilder<>(object -> function.apply(decode(object)), null);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return MapCodec.of(record::decode);
    }

    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }
    }
}
