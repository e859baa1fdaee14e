/*
 * Unlike a real GL, names only count up from 1 and glDeleteTextures frees none, while a real GL
 * may hand out deleted names again; every call returning boolean gives false, every call returning
 * int gives 0, and every other call returning a value gives null.
 */
package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's OpenGL ES 1 (GL10, GL11, GL11Ext) under Robolectric, where EGL and the GL
 * natives can't run. It renders nothing: it records the names of the calls, hands out texture names and
 * keeps, for each draw call since the last glClear, the bound texture and the rectangle drawn.
 */
public class RecordingGL implements InvocationHandler {

	/** One draw call: the bound texture, the colour's alpha and the bounding rectangle of what was drawn. */
	public static class Drawn {
		public final int texture;
		public final float alpha, left, top, right, bottom;

		Drawn(int texture, float alpha, float left, float top, float right, float bottom) {
			this.texture = texture;
			this.alpha = alpha;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);
	public final List<String> calls = new ArrayList<>();
	/** the size of each loaded texture, as "WxH" */
	public final Map<Integer, String> textureSizes = new HashMap<>();
	private List<Drawn> frame = new ArrayList<>();
	private int nextTexture = 1;
	private int boundTexture;
	private float alpha = 1f;
	private int vertexSize;
	private float[] vertices = new float[0];

	/** What was drawn since the last glClear, in drawing order. */
	public List<Drawn> frame() {
		return frame;
	}

	public int count(String call) {
		int count = 0;
		for (String name : calls) {
			if (name.equals(call)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? hashCode() : "RecordingGL";
		}
		calls.add(name);
		switch (name) {
		case "glGenTextures":
			for (int i = 0; i < (int) args[0]; i++) {
				((int[]) args[1])[(int) args[2] + i] = nextTexture++;
			}
			break;
		case "glBindTexture":
			boundTexture = (int) args[1];
			break;
		case "glTexImage2D":
			textureSizes.put(boundTexture, args[3] + "x" + args[4]);
			break;
		case "glColor4f":
			alpha = (float) args[3];
			break;
		case "glClear":
			frame = new ArrayList<>();
			break;
		case "glVertexPointer":
			FloatBuffer buffer = ((FloatBuffer) args[3]).duplicate();
			buffer.position(0);
			vertexSize = (int) args[0];
			vertices = new float[buffer.remaining()];
			buffer.get(vertices);
			break;
		case "glDrawArrays":
			float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
			for (int i = (int) args[1]; i < (int) args[1] + (int) args[2]; i++) {
				left = Math.min(left, vertices[i * vertexSize]);
				right = Math.max(right, vertices[i * vertexSize]);
				top = Math.min(top, vertices[i * vertexSize + 1]);
				bottom = Math.max(bottom, vertices[i * vertexSize + 1]);
			}
			frame.add(new Drawn(boundTexture, alpha, left, top, right, bottom));
			break;
		case "glDrawTexiOES":
			int x = (int) args[0], y = (int) args[1];
			frame.add(new Drawn(boundTexture, alpha, x, y, x + (int) args[3], y + (int) args[4]));
			break;
		default:
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? false : type == int.class ? 0 : null;
	}
}
