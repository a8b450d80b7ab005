// Stand-in for DFU's Products (P1: one grouped record field).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public interface Products {
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) { this.t1 = t1; }

        public App<F, T1> t1() { return t1; }

        /** The record built from the decoded field by function. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> function) {
            return (App<F, R>) ((RecordCodecBuilder) t1).map(function);
        }
    }
}
