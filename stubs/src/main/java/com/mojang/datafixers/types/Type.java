// Stand-in for DataFixerUpper's Type: only passed as null to BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
