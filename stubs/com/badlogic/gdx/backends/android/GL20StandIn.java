package com.badlogic.gdx.backends.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.graphics.GL20;

/**
 * Stands in for the GL20 renderer of libGDX's Android backend: it draws nothing. Create and gen
 * calls hand out new non-zero ids, glGetShaderiv/glGetProgramiv write 1 (compiled, linked),
 * glCheckFramebufferStatus answers GL_FRAMEBUFFER_COMPLETE; every other call does nothing and
 * returns 0, false or "".
 */
public class GL20StandIn implements InvocationHandler {

	int lastId = 0;

	public static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, new GL20StandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if ((name.startsWith("glGen") || name.startsWith("glCreate")) && type == int.class) return ++lastId;
		if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) ids.put(ids.position() + i, ++lastId);
			return null;
		}
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			((IntBuffer) args[2]).put(0, 1);
			return null;
		}
		if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == boolean.class) return false;
		if (type == String.class) return "";
		return null;
	}
}
