// Stand-in for DFU's K1 (a type-constructor marker).
package com.mojang.datafixers.kinds;

public interface K1 {}
