package jp.cysara.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.TreeSet;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the device's OpenGL ES 1.x context, the GL10 that a GLSurfaceView's GL thread
 * hands to the renderer. Robolectric has no GL: every call is accepted and draws nothing, and
 * returns 0, false or null. glGenTextures hands out increasing texture names (1, 2, 3, ...) and
 * glDeleteTextures takes them back, so the driver can tell which textures live in this context.
 * One StubGL is one GL context: the driver makes a new one each time the surface is created, as a
 * device does after a pause.
 */
public class StubGL implements InvocationHandler
{
	static int contexts;

	public final GL10 gl;
	public final int context;
	final TreeSet<Integer> live = new TreeSet<Integer>();
	int nextName = 1;
	int generated;
	int deleted;

	public StubGL()
	{
		contexts++;
		context = contexts;
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class)
		{
			if (name.equals("equals"))
				return proxy == args[0];
			if (name.equals("hashCode"))
				return System.identityHashCode(proxy);
			return "StubGL context " + context;
		}
		if (name.equals("glGenTextures"))
			genTextures(args);
		else if (name.equals("glDeleteTextures"))
			deleteTextures(args);
		// glGetError always gives 0 and glGetString null here, unlike a device, whose GL reports
		// GL_INVALID_VALUE for a negative count and returns its vendor and version strings.
		return zero(method.getReturnType());
	}

	void genTextures(Object[] args)
	{
		int n = (Integer) args[0];
		for (int i = 0; i < n; i++)
		{
			int texture = nextName++;
			if (args[1] instanceof int[])
				((int[]) args[1])[(Integer) args[2] + i] = texture;
			else
				((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, texture);
			live.add(texture);
			generated++;
		}
	}

	void deleteTextures(Object[] args)
	{
		int n = (Integer) args[0];
		for (int i = 0; i < n; i++)
		{
			int texture;
			if (args[1] instanceof int[])
				texture = ((int[]) args[1])[(Integer) args[2] + i];
			else
				texture = ((IntBuffer) args[1]).get(((IntBuffer) args[1]).position() + i);
			if (live.remove(texture))
				deleted++;
		}
	}

	static Object zero(Class<?> type)
	{
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		if (type == double.class)
			return 0d;
		if (type == short.class)
			return (short) 0;
		if (type == byte.class)
			return (byte) 0;
		if (type == char.class)
			return (char) 0;
		return null;
	}

	/**
	 * One line for the driver's show: the context and the textures alive in it.
	 */
	public String describe()
	{
		return "GL context " + context + ": " + live.size() + " textures alive " + live + " (generated " + generated + ", deleted " + deleted + ")";
	}
}
