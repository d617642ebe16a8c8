package reflection

import java.lang.reflect.Constructor

object ReflectionText {
    /** E.g. "com.example.Foo(java.lang.String, int)". */
    @JvmStatic
    fun constructorToString(c: Constructor<*>) =
        c.declaringClass.name + c.parameterTypes.joinToString(", ", "(", ")") { it.typeName }
}
