/*
 * Draws one textured quad with OpenGL ES 2.0 and works out where that quad lies relative to the
 * viewer's head. init() must run once with a GL context current before any draw: it reserves six
 * GPU buffers, fills one vertex set and five texture-coordinate sets on the client side, uploads
 * them, and links three shader programs. Before draw(which), callers set the texture, shader type,
 * draw mode, fade and MVP matrix through setters. The MVP comes either from genMVP over the model,
 * view and projection matrices, or from loadIdentityMat followed by pushMat calls. The model
 * matrix is rebuilt by popModelMat from rotateMat, the translation and the scale, and the yaw and
 * pitch queries use that same matrix.
 */
package com.dortenia.vr.videoplayer.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;
import android.util.Log;

import com.dortenia.vr.videoplayer.utils.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Plane {
	
	//0=>NORMAL, 1=>L-R, 2=>U-D
	public static final int NORMAL_MODE = 0;
	public static final int LR_MODE     = 1;
	public static final int UD_MODE     = 2;
	//0:纹理贴图类型，1：oes类型, 2: 2维贴图绘制背景(淡入淡出)
	public static final int SHADER_MAP_WORLD = 0;
	public static final int SHADER_OES_PLANE = 1;
	public static final int SHADER_MAP_PLANE = 2;
	private boolean  firstFlag = true;

	/**
	 * Each buffer holds six vertices of four floats, forming two triangles. Positions and texture
	 * coordinates line up by vertex index.
	 */
	FloatBuffer Plane_vBuffer_2d;
	FloatBuffer Plane_tBuffer_2d;
	FloatBuffer Plane_tBuffer_3d_right;
	FloatBuffer Plane_tBuffer_3d_left;
	FloatBuffer Plane_tBuffer_3d_up;
	FloatBuffer Plane_tBuffer_3d_down;
	
	private final String TAG = "Sphere";
	/**
	 * Buffer names by index: 0 vertex positions, 1 full-texture coordinates, 2 left half, 3 right
	 * half, 4 up half, 5 down half.
	 */
	int[] gpuBuffer = new int[6];
	private int vBufferHandle_Plane;
	private int tBufferHandle_Plane;
	private int tBufferHandle_3dPlane_1;
	private int tBufferHandle_3dPlane_2;
	private int tBufferHandle_3dPlane_u;
	private int tBufferHandle_3dPlane_d;
	private int[] program = new int[3];
	/**
	 * Uploaded by draw as uMVP. It is written by genMVP, or by loadIdentityMat and pushMat.
	 */
	private float[] mvpMatrix = new float[16];

	// 模型矩阵
	private float x_scale = 1.0f;
	private float y_scale = 1.0f;
	private float z_scale = 1.0f;
	/**
	 * Translation starts at (1,1,1), not 0, so the quad sits off-origin until setTranslate is
	 * called.
	 */
	private float x_tran  = 1.0f;
	private float y_tran  = 1.0f;
	private float z_tran  = 1.0f;
	
	/**
	 * Each starts as identity. The push methods post-multiply into them, and the init methods
	 * reset them to identity.
	 */
	private Matrix4f modeMat = new Matrix4f();
	private Matrix4f viewMat = new Matrix4f();
	private Matrix4f projMat = new Matrix4f();
	public  boolean addScene = false;
	
	private int fadeHandle;
	/**
	 * Defaults to 0, so both 2D-sampler programs output an all-zero colour until setFade is
	 * called. With 0.5, every channel, alpha included, is halved.
	 */
	private float fadeValue;
	private int positionHandle;
	private int mvpHandle;
	/**
	 * GL texture name. draw binds it to unit 0 as GL_TEXTURE_2D for the two map programs, or as
	 * GL_TEXTURE_EXTERNAL_OES for the OES program.
	 */
	private int texture;
	private int textureHandle;
	private int textureCoordinateHandle;
	/**
	 * Defaults to 0, which is SHADER_MAP_WORLD.
	 */
	private int shaderType;
	private int drawMode;

	/**
	 * Used only by SHADER_MAP_WORLD. Its last line copies w into z, so after the perspective
	 * divide the depth is w/w = 1, and the quad sits at the far plane whatever its distance.
	 */
	private final String VERTEX_SHADER = "precision highp float;\n" + 
	            "uniform mat4 uMVP;\n" + 
	            "attribute vec4 aPosition;\n" + 
	            "attribute vec2 aTexCoordinate;\n" +
	            "varying vec2 v_TexCoordinate;\n" +
	            "void main () {\n" +
	            "\tv_TexCoordinate = aTexCoordinate.xy;\n" +
	            "\tgl_Position = uMVP * aPosition;\n" +
	            "\tgl_Position = gl_Position.xyww;\n" + 
	            "}\n";

	// 纹理贴图类型
	private final String FRAGMENT_SHADER = "uniform sampler2D texture;\n" + 
	            "precision highp float;\n" +
	            "varying vec2 v_TexCoordinate;\n" +
	            "uniform float uFade;\n" + 
	            "void main () {\n" +
	            "\tgl_FragColor = uFade * texture2D(texture, v_TexCoordinate);\n" +
	            "}\n";
	
	/**
	 * Used by both plane programs. Unlike VERTEX_SHADER, it keeps the real depth, so these quads
	 * depth-test at their actual distance. FRAGMENT_SHADER_OES samples an external OES texture and
	 * has no uFade, so setFade does nothing there.
	 */
	private final String VERTEX_SHADER_PLANE = "precision highp float;\n" + 
            "uniform mat4 uMVP;\n" + 
            "attribute vec4 aPosition;\n" + 
            "attribute vec2 aTexCoordinate;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main () {\n" +
            "\tv_TexCoordinate = aTexCoordinate.xy;\n" +
            "\tgl_Position = uMVP * aPosition;\n" + 
            "}\n";
	// OES类型
	private final String FRAGMENT_SHADER_OES = 
			"#extension GL_OES_EGL_image_external : require\n" +
				"uniform samplerExternalOES texture;\n" + 
	            "precision highp float;\n" +
	            "varying vec2 v_TexCoordinate;\n" +
	            "void main () {\n" +
	            "\tgl_FragColor = texture2D(texture, v_TexCoordinate);\n" +
	            "}\n";
	/**
	 * Applied first in popModelMat, so it rotates the already scaled and translated quad.
	 * initPosition replaces it only with an invertible input.
	 */
	public Matrix4f rotateMat = new Matrix4f();

	/**
	 * firstFlag makes this run once per instance. Order matters: buffer names must exist before
	 * bindBuffer reads gpuBuffer, and initMesh must fill the float buffers before bindBuffer
	 * uploads them.
	 */
	public void init() 
	{
		if(firstFlag == true){
			GLES20.glGenBuffers(gpuBuffer.length, gpuBuffer, 0);
			initMesh();
			bindBuffer();
			initShader();
			firstFlag = false;
		}
	}

	/**
	 * The four compiled shaders are shared: fragmentShader serves both map programs and
	 * vertexShader_plane serves both plane programs. Each program lands at the slot of its SHADER_
	 * constant.
	 */
	public void initShader()
	{
		int vertexShader = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER , VERTEX_SHADER);
		int vertexShader_plane = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER , VERTEX_SHADER_PLANE);
		int fragmentShader = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER , FRAGMENT_SHADER);
		int fragmentShaderOes = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER , FRAGMENT_SHADER_OES);
		program[SHADER_MAP_WORLD] = ShaderHelper.createAndLinkProgram(vertexShader, fragmentShader, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
		program[SHADER_OES_PLANE] = ShaderHelper.createAndLinkProgram(vertexShader_plane, fragmentShaderOes, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
		program[SHADER_MAP_PLANE] = ShaderHelper.createAndLinkProgram(vertexShader_plane, fragmentShader, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
	}

    private void initMesh()
    {
        // init vertex buffer
    	ByteBuffer vBb;
    	ByteBuffer tBb;
    	ByteBuffer tBb_left;
    	ByteBuffer tBb_right;
    	ByteBuffer tBb_up;
    	ByteBuffer tBb_down;
    	
        // 4*4*2*6 = 192 bytes, or 48 floats, but only 24 floats (six vertices of four) are written
        // below.
        vBb = ByteBuffer.allocateDirect(4*4*2*6);
        vBb.order(ByteOrder.nativeOrder());
        Plane_vBuffer_2d = vBb.asFloatBuffer();
        
        tBb = ByteBuffer.allocateDirect(4*4*2*6);
        tBb.order(ByteOrder.nativeOrder());
        Plane_tBuffer_2d = tBb.asFloatBuffer();
        
        tBb_right = ByteBuffer.allocateDirect(4*4*2*6);
        tBb_right.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_right = tBb_right.asFloatBuffer();
        
        tBb_left = ByteBuffer.allocateDirect(4*4*2*6);
        tBb_left.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_left = tBb_left.asFloatBuffer();
        
        tBb_up = ByteBuffer.allocateDirect(4*4*2*6);
        tBb_up.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_up = tBb_up.asFloatBuffer();
        
        tBb_down = ByteBuffer.allocateDirect(4*4*2*6);
        tBb_down.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_down = tBb_down.asFloatBuffer();
        
        Plane_vBuffer_2d.position(0);
        Plane_tBuffer_2d.position(0);
        Plane_tBuffer_3d_left.position(0);
        Plane_tBuffer_3d_right.position(0);
        Plane_tBuffer_3d_up.position(0);
        Plane_tBuffer_3d_down.position(0);
        // Quad corners at z = -1 spanning -1 to 1 in x and y, with w = 1. Only the first two
        // texture floats reach the shader, because aTexCoordinate is a vec2.
        float[] ver1 = new float[] {1.0f,1.0f,-1.0f,1.0f};
        float[] ver2 = new float[] {1.0f,-1.0f,-1.0f,1.0f};
        float[] ver3 = new float[] {-1.0f,-1.0f,-1.0f,1.0f};
        float[] ver4 = new float[] {-1.0f,1.0f,-1.0f,1.0f};
        
        // tex1 to tex4 pair with ver1 to ver4: the y = +1 edge gets v = 0 and the y = -1 edge v =
        // 1, and every set below keeps that pairing.
        float[] tex1 = new float[] {1.0f,0.0f,0.0f,1.0f};
        float[] tex2 = new float[] {1.0f,1.0f,0.0f,1.0f};
        float[] tex3 = new float[] {0.0f,1.0f,0.0f,1.0f};
        float[] tex4 = new float[] {0.0f,0.0f,0.0f,1.0f};
        
        float[] tex1_r = new float[] {1.0f,0.0f,0.0f,1.0f};
        float[] tex2_r = new float[] {1.0f,1.0f,0.0f,1.0f};
        float[] tex3_r = new float[] {0.5f,1.0f,0.0f,1.0f};
        float[] tex4_r = new float[] {0.5f,0.0f,0.0f,1.0f};
        
        // The left set covers u 0 to 0.5 and the right set u 0.5 to 1. As in the 2D set, the
        // x = +1 edge gets the higher u and the x = -1 edge the lower.
        float[] tex1_l = new float[] {0.5f,0.0f,0.0f,1.0f};
        float[] tex2_l = new float[] {0.5f,1.0f,0.0f,1.0f};
        float[] tex3_l = new float[] {0.0f,1.0f,0.0f,1.0f};
        float[] tex4_l = new float[] {0.0f,0.0f,0.0f,1.0f};
        
        // Up covers v 0.5 to 1 and down covers v 0 to 0.5, each over the full width. The x = +1
        // edge gets u = 1 and the x = -1 edge u = 0.
        float[] tex1_u = new float[] {1.0f,0.5f,0.0f,1.0f};
        float[] tex2_u = new float[] {1.0f,1.0f,0.0f,1.0f};
        float[] tex3_u = new float[] {0.0f,1.0f,0.0f,1.0f};
        float[] tex4_u = new float[] {0.0f,0.5f,0.0f,1.0f};
        
        float[] tex1_d = new float[] {1.0f,0.0f,0.0f,1.0f};
        float[] tex2_d = new float[] {1.0f,0.5f,0.0f,1.0f};
        float[] tex3_d = new float[] {0.0f,0.5f,0.0f,1.0f};
        float[] tex4_d = new float[] {0.0f,0.0f,0.0f,1.0f};
        
        // The order 1,2,3 then 3,4,1 splits the quad along the ver1–ver3 diagonal into two
        // triangles. The texture sets use the same index order, so each corner gets its matching
        // coordinate.
        Plane_vBuffer_2d.put(ver1, 0, 4);
        Plane_vBuffer_2d.put(ver2, 0, 4);
        Plane_vBuffer_2d.put(ver3, 0, 4);
        Plane_vBuffer_2d.put(ver3, 0, 4);
        Plane_vBuffer_2d.put(ver4, 0, 4);
        Plane_vBuffer_2d.put(ver1, 0, 4);
        
        Plane_tBuffer_2d.put(tex1, 0, 4);
        Plane_tBuffer_2d.put(tex2, 0, 4);
        Plane_tBuffer_2d.put(tex3, 0, 4);
        Plane_tBuffer_2d.put(tex3, 0, 4);
        Plane_tBuffer_2d.put(tex4, 0, 4);
        Plane_tBuffer_2d.put(tex1, 0, 4);
        
        Plane_tBuffer_3d_left.put(tex1_l, 0, 4);
        Plane_tBuffer_3d_left.put(tex2_l, 0, 4);
        Plane_tBuffer_3d_left.put(tex3_l, 0, 4);
        Plane_tBuffer_3d_left.put(tex3_l, 0, 4);
        Plane_tBuffer_3d_left.put(tex4_l, 0, 4);
        Plane_tBuffer_3d_left.put(tex1_l, 0, 4);
        
        Plane_tBuffer_3d_right.put(tex1_r, 0, 4);
        Plane_tBuffer_3d_right.put(tex2_r, 0, 4);
        Plane_tBuffer_3d_right.put(tex3_r, 0, 4);
        Plane_tBuffer_3d_right.put(tex3_r, 0, 4);
        Plane_tBuffer_3d_right.put(tex4_r, 0, 4);
        Plane_tBuffer_3d_right.put(tex1_r, 0, 4);
        
        Plane_tBuffer_3d_up.put(tex1_u, 0, 4);
        Plane_tBuffer_3d_up.put(tex2_u, 0, 4);
        Plane_tBuffer_3d_up.put(tex3_u, 0, 4);
        Plane_tBuffer_3d_up.put(tex3_u, 0, 4);
        Plane_tBuffer_3d_up.put(tex4_u, 0, 4);
        Plane_tBuffer_3d_up.put(tex1_u, 0, 4);
        
        Plane_tBuffer_3d_down.put(tex1_d, 0, 4);
        Plane_tBuffer_3d_down.put(tex2_d, 0, 4);
        Plane_tBuffer_3d_down.put(tex3_d, 0, 4);
        Plane_tBuffer_3d_down.put(tex3_d, 0, 4);
        Plane_tBuffer_3d_down.put(tex4_d, 0, 4);
        Plane_tBuffer_3d_down.put(tex1_d, 0, 4);
        
        // put() leaves each position at 24. Rewinding to 0 is needed because glBufferData reads
        // from the buffer's current position, so the upload starts at the first vertex.
        Plane_vBuffer_2d.position(0);
        Plane_tBuffer_2d.position(0);
        Plane_tBuffer_3d_left.position(0);
        Plane_tBuffer_3d_right.position(0);
        Plane_tBuffer_3d_up.position(0);
        Plane_tBuffer_3d_down.position(0);
    }

	/**
	 * Copies each client buffer into its GPU buffer with GL_STATIC_DRAW. The last buffer is left
	 * bound to GL_ARRAY_BUFFER on return.
	 */
	private void bindBuffer()
	{
		vBufferHandle_Plane = gpuBuffer[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
		// 2 * capacity = 2 * 48 = 96 bytes, which is exactly the 24 floats written in initMesh.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_vBuffer_2d.capacity(), Plane_vBuffer_2d, GLES20.GL_STATIC_DRAW);
		
		tBufferHandle_Plane = gpuBuffer[1];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_Plane);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_tBuffer_2d.capacity(), Plane_tBuffer_2d, GLES20.GL_STATIC_DRAW);
		
		tBufferHandle_3dPlane_1 = gpuBuffer[2];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_1);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_tBuffer_3d_left.capacity(), Plane_tBuffer_3d_left, GLES20.GL_STATIC_DRAW);
		
		tBufferHandle_3dPlane_2 = gpuBuffer[3];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_2);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_tBuffer_3d_right.capacity(), Plane_tBuffer_3d_right, GLES20.GL_STATIC_DRAW);
		
		tBufferHandle_3dPlane_u = gpuBuffer[4];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_u);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_tBuffer_3d_up.capacity(), Plane_tBuffer_3d_up, GLES20.GL_STATIC_DRAW);
		
		tBufferHandle_3dPlane_d = gpuBuffer[5];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_d);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * Plane_tBuffer_3d_down.capacity(), Plane_tBuffer_3d_down, GLES20.GL_STATIC_DRAW);
		// Only one check, after all six uploads, so a logged error doesn't say which upload raised
		// it.
		checkGlError("bindBuffer");
	}

	public boolean isLookingAtObject(float[] headView)
	{
		// 0.12 rad is about 6.9 degrees either side of straight ahead, on both axes.
		return isLookingAtObject(headView, 0.12f, 0.12f);
	}

	public boolean isLookingAtObject(float[] headView, float YAW_LIMIT, float PITCH_LIMIT)
	{
		// Rebuilds modeMat from rotateMat, translation and scale, discarding anything added
		// earlier through pushModel.
		popModelMat();
		float[] initVec = {0, 0, 0, 1.0f};
		float[] objPositionVec = new float[4];
		float[] modelView = modeMat.getArray();

		// Convert object space to camera space.
		Matrix.multiplyMM(modelView, 0, headView, 0, modelView, 0);
		// Transforming the origin gives the quad's centre in camera space. The camera looks down
		// -z, so a centre straight ahead has x = y = 0 and z < 0.
		Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);

		// Both angles use -z as the adjacent side. Example: a centre at (0.1, 0, -1) gives yaw =
		// atan2(0.1, 1) ≈ 0.0997, pitch 0.
		float pitch = (float) Math.atan2(objPositionVec[1], -objPositionVec[2]);
		float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);
		
		// Compares absolute values, so the window is symmetric. With the default limits, the yaw
		// 0.0997 from the example above passes.
		return Math.abs(yaw) <= YAW_LIMIT && Math.abs(pitch) <= PITCH_LIMIT;
	}

	/**
	 * Same centre and angles as the symmetric overload, but each angle is checked against signed
	 * bounds, so the window may lie off-centre.
	 */
	public boolean isLookingAtObject(float[] headView, float yaw_min, float yaw_max, float pitch_min, float pitch_max)
	{
		popModelMat();
		float[] initVec = {0, 0, 0, 1.0f};
		float[] objPositionVec = new float[4];
		float[] modelView = modeMat.getArray();

		// Convert object space to camera space.
		Matrix.multiplyMM(modelView, 0, headView, 0, modelView, 0);
		Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);

		float pitch = (float) Math.atan2(objPositionVec[1], -objPositionVec[2]);
		float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);
		
		return yaw >= yaw_min && yaw <= yaw_max && pitch >= pitch_min && pitch <= pitch_max;
	}

	/**
	 * Yaw in radians of the quad's centre, from atan2(x, -z), in the range -π to π; a centre to
	 * the right (x > 0) gives a positive value.
	 */
	public float getYaw(float[] headView)
	{
		popModelMat();
		float[] initVec = {0, 0, 0, 1.0f};
		float[] objPositionVec = new float[4];
		float[] modelView = modeMat.getArray();

		// Convert object space to camera space.
		Matrix.multiplyMM(modelView, 0, headView, 0, modelView, 0);
		Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);

		float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);
		
		return yaw;
	}
	
	/**
	 * Pitch in radians from atan2(y, -z); a centre above the view axis (y > 0) gives a positive
	 * value.
	 */
	public float getPitch(float[] headView)
	{
		popModelMat();
		float[] initVec = {0, 0, 0, 1.0f};
		float[] objPositionVec = new float[4];
		float[] modelView = modeMat.getArray();

		// Convert object space to camera space.
		Matrix.multiplyMM(modelView, 0, headView, 0, modelView, 0);
		Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);

		float pitch = (float) Math.atan2(objPositionVec[1], -objPositionVec[2]);
		
		return pitch;
	}

	/**
	 * Read only when popModelMat next rebuilds the model matrix.
	 */
	public void setScale(float x, float y, float z) 
	{
		x_scale = x;
		y_scale = y;
		z_scale = z;
	}

	public void setTranslate(float x, float y, float z) 
	{
		x_tran = x;
		y_tran = y;
		z_tran = z;
	}

	public void addScene(boolean bool) 
	{
		addScene = bool;
	}

	public Matrix4f popModelMat() 
	{
		// Each following call post-multiplies, so the result is rotate · translate · scale, and a
		// vertex is scaled first, then translated, then rotated.
		Matrix4f mat = new Matrix4f(new float[]{1.0f,0.0f,0.0f,0.0f, 0.0f,1.0f,0.0f,0.0f, 0.0f,0.0f,1.0f,0.0f, 0.0f,0.0f,0.0f,1.0f});
		mat.multiply(rotateMat);
		mat.translate(x_tran, y_tran, z_tran);
		mat.scale(x_scale, y_scale, z_scale);
		modeMat = mat;
		return modeMat;
	}

	/**
	 * Post-multiplies onto the current model matrix. Call it after popModelMat, which would
	 * otherwise overwrite the change.
	 */
	public void pushModel(Matrix4f matrix) 
	{
		modeMat.multiply(matrix);
	}

	public void pushView(Matrix4f matrix) 
	{
		viewMat.multiply(matrix);
	}

	public void pushProjection(Matrix4f matrix) 
	{
		projMat.multiply(matrix);
	}

	public void initModel() 
	{
		modeMat.loadIdentity();
	}

	public void initView() 
	{
		viewMat.loadIdentity();
	}

	public void initProjection() 
	{
		projMat.loadIdentity();
	}

	/**
	 * Starts from identity and multiplies projection, view, then model, giving P · V · M. It uses
	 * modeMat as it stands and does not rebuild it through popModelMat.
	 */
	public void genMVP() 
	{
		Matrix4f tmp = new Matrix4f();
		tmp.multiply(projMat);
		tmp.multiply(viewMat);
		tmp.multiply(modeMat);
		mvpMatrix = tmp.getArray();
	}	

	/**
	 * inverse() returns false for a singular matrix, and in that case rotateMat keeps its previous
	 * value.
	 */
	public void initPosition(float[] matrix) 
	{
		Matrix4f tmp = new Matrix4f(matrix);
		if(tmp.inverse())
			rotateMat = tmp;
	}

	public void bindTexture( int texture ) {
	    this.texture = texture;
	}

	public void setFade( float fade ) {
	    this.fadeValue = fade;
	}

	public void setShaderType( int type ) {
	    this.shaderType = type;
	}

	public void setDrawMode( int mode ) {
	    this.drawMode = mode;
	}

	/**
	 * Identity start for building the MVP by hand through pushMat.
	 */
	public void loadIdentityMat() {
	    Matrix.setIdentityM(mvpMatrix, 0);
	}

	public void pushMat( float[] mat ) {
	    // Pre-multiplies: mvp = mat · mvp. Pushing model, then view, then projection therefore
	    // yields P · V · M, the same order genMVP builds.
	    Matrix.multiplyMM(mvpMatrix, 0, mat, 0, mvpMatrix, 0);
	}

	public float[] popMat() {
	    return mvpMatrix;
	}

	/**
	 * The program comes from shaderType and the coordinate set from drawMode. which only matters
	 * in the left/right and up/down modes.
	 */
	public void draw(int which) 
	{
	    GLES20.glUseProgram( program[shaderType] );
		
	    // Locations are looked up on every call, because the program can change between calls
	    // through setShaderType.
	    positionHandle = GLES20.glGetAttribLocation(program[shaderType], "aPosition");
		mvpHandle = GLES20.glGetUniformLocation(program[shaderType], "uMVP");
		textureHandle = GLES20.glGetUniformLocation(program[shaderType], "texture");
		textureCoordinateHandle = GLES20.glGetAttribLocation( program[shaderType], "aTexCoordinate");
		
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

		// Both map programs share FRAGMENT_SHADER, so both take uFade and a 2D texture on unit 0.
		if( shaderType == SHADER_MAP_WORLD || SHADER_MAP_PLANE == shaderType )
		{
			fadeHandle = GLES20.glGetUniformLocation( program[shaderType], "uFade" );
			GLES20.glUniform1f(fadeHandle, fadeValue);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);		
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glUniform1i(textureHandle, 0);
		}

		// The external texture must bind to GL_TEXTURE_EXTERNAL_OES, because samplerExternalOES
		// can't sample a GL_TEXTURE_2D binding.
		if( SHADER_OES_PLANE == shaderType )
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);		
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
			GLES20.glUniform1i(textureHandle, 0);
		}

		// Draw modes here are the Mode.PLANE_ values: plain, left/right and up/down
		if( Mode.PLANE_NORMAL_MODE ==  drawMode)
		{
			// Stride 0 and offset 0 read tightly packed four-float vertices from the start of each
			// bound buffer.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
			GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_Plane);
			GLES20.glVertexAttribPointer( textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
		}
		
		if( Mode.PLANE_LR_MODE ==  drawMode)
		{
			// which picks the half: 1 binds the left set (u 0 to 0.5) and 2 the right set. Any
			// other value sets no pointers in this mode.
			if( which == 1)
			{
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
				GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_1);
				GLES20.glVertexAttribPointer( textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
			}else if( which == 2)
			{
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
				GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_2);
				GLES20.glVertexAttribPointer( textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
			}
		}if( Mode.PLANE_UD_MODE ==  drawMode )
		{
			// 1 binds the up set (v 0.5 to 1) and 2 the down set (v 0 to 0.5). Any other value
			// sets no pointers in this mode.
			if( which == 1)
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
				GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_u);
				GLES20.glVertexAttribPointer( textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
			}else if( which ==2 )
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
				GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_d);
				GLES20.glVertexAttribPointer( textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
			}
		}
		
		
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		// Six vertices make the two triangles laid out in initMesh.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		// Unbinding and disabling the two attributes leaves the array-buffer binding cleared and
		// the attribute arrays off for later GL calls.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0 );
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
		
		checkGlError("draw_pano");
	}

	/**
	 * Reads one error flag per call and only logs it under TAG. Drawing goes on either way.
	 */
	public void checkGlError(String op) 
	{
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) 
			Log.d(TAG, "checkGlError op "+op+" error "+error);
	}

}
