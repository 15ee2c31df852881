/*
 * Draws a textured 2×2 quad at z = -1 with OpenGL ES 2.0, and tests whether the quad's model
 * origin lies near the view direction. init must run once on the GL thread before any draw: it
 * creates six buffers, fills them on the CPU, uploads them and links two programs. Each frame the
 * caller sets the texture, shader type, draw mode and fade, builds the MVP with loadIdentityMat
 * and pushMat, then calls draw(eye). The draw mode picks the texture coordinates: the full
 * texture, half of it along u, or half of it along v, chosen per eye. The transform from
 * setScale/setTranslate is rebuilt by popModelMat and is read only by the gaze methods, never by
 * draw.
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

/** This class implements our check plane.  */
public class CheckPlane {

    private final String TAG="CheckPlane";
    private int vBufferHandle_Plane;//顶点坐标缓冲区
    private int tBufferHandle_Plane;//纹理坐标缓冲区
    /**
     * The four half-texture VBOs: _1 samples u 0.5 to 1 and _2 samples u 0 to 0.5 (eyes 1 and 2 in
     * LR_MODE); _u samples v 0.5 to 1 and _d samples v 0 to 0.5 (eyes 1 and 2 in UD_MODE).
     */
    private int tBufferHandle_3dPlane_1;
    private int tBufferHandle_3dPlane_2;
    private int tBufferHandle_3dPlane_u;
    private int tBufferHandle_3dPlane_d;
    /**
     * Six buffer names filled by glGenBuffers in init; bindBuffer gives index 0 to positions, 1 to
     * full texture coordinates and 2 to 5 to the half layouts.
     */
    int[] gpuBuffer=new int[6];
    /**
     * The target that draw binds this name to follows shaderType (GL_TEXTURE_2D or external OES),
     * so the texture and the shader type must match.
     */
    private int texture;
    /**
     * Indexes program; only SHADER_NORMAL and SHADER_OES slots are linked by initShader.
     */
    private int shaderType;
    /**
     * Read only by the normal shader; the default 0 makes that shader output an all-zero color
     * until setFade is called.
     */
    private float fadeValue;

    private final String VERTEX_SHADER;
    private final String VERTEX_SHADER_PLANE;
    private final String FRAGMENT_SHADER;
    private final String FRAGMENT_SHADER_OES;

    private int positionHandle;
    private int textureHandle;
    private int textureCoordinateHandle;
    private int mvpHandle;
    private int fadeHandle;

    private int[] program = new int[3];

    public static final int SHADER_NORMAL = 0;
    public static final int SHADER_OES = 1;

    public static final int NORMAL_MODE=0;
    public static final int LR_MODE=1;
    public static final int UD_MODE=2;

    /**
     * Starts as all zeros, so loadIdentityMat must run before pushMat; multiplying onto a zero
     * matrix keeps it zero.
     */
    private float[] mvpMatrix=new float[16];
    private int drawMode;
    /**
     * After the first call to init, later calls do nothing, so buffers and programs are created
     * once per instance.
     */
    private boolean firstFlag=true;
    private float x_scale = 1.0f;
    private float y_scale = 1.0f;
    private float z_scale = 1.0f;

    /**
     * With these defaults the model origin sits at (1,1,1); with an identity headView
     * isLookingAtObject then returns false until setTranslate moves it.
     */
    private float x_tran=1.0f;
    private float y_tran=1.0f;
    private float z_tran=1.0f;

    public boolean addScene=false;

    private Matrix4f modeMat;


    /**
     * Creates a check plane and sets up its shader sources.
     */
    public CheckPlane(){

        VERTEX_SHADER= "precision highp float;\n"
                + "uniform mat4 uMVP;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTexCoordinate;\n"
                + "varying vec2 v_TexCoordinate;\n"
                + "void main () {\n"
                + "\tv_TexCoordinate = aTexCoordinate.xy;\n"
                + "\tgl_Position = uMVP * aPosition;\n"
                + "\tgl_Position = gl_Position.xyzz;\n"
                + "}\n";
        // Multiplies the texel by uFade, so 0 yields all zeros and 1 leaves the texel unchanged.
        FRAGMENT_SHADER= "uniform sampler2D texture;\n"
                + "precision highp float;\n"
                + "varying vec2 v_TexCoordinate;\n"
                + "uniform float uFade;\n"
                + "void main () {\n"
                + "\tgl_FragColor = uFade * texture2D(texture, v_TexCoordinate);\n"
                + "}\n";
        // Both linked programs use this vertex shader; it forwards only the xy of the four-float
        // texture coordinates.
        VERTEX_SHADER_PLANE= "precision highp float;\n"
                + "uniform mat4 uMVP;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTexCoordinate;\n"
                + "varying vec2 v_TexCoordinate;\n"
                + "void main () {\n"
                + "\tv_TexCoordinate = aTexCoordinate.xy;\n"
                + "\tgl_Position = uMVP * aPosition;\n"
                + "}\n";
        // Samples an external OES texture; it declares no uFade, so fading applies only to
        // SHADER_NORMAL.
        FRAGMENT_SHADER_OES =  "#extension GL_OES_EGL_image_external : require\n"
                + "uniform samplerExternalOES texture;\n"
                + "precision highp float;\n"
                + "varying vec2 v_TexCoordinate;\n"
                + "void main () {\n"
                + "\tgl_FragColor = texture2D(texture, v_TexCoordinate);\n"
                + "}\n";

    }

    /**
     * init check plane mesh and shader
     */
    public void init()
    {

        Log.d("chk-test","init(). firstFlag:"+firstFlag);
        // Order matters: bindBuffer reads the names glGenBuffers wrote and uploads the buffers
        // initMesh filled.
        if(firstFlag) {
            GLES20.glGenBuffers(gpuBuffer.length,gpuBuffer,0);

            initMesh();
            bindBuffer();
            initShader();
            firstFlag=false;
        }
    }

    public void initShader(){
        ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int vs_plane = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_PLANE);
        int fs = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int fs_oes = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_OES);
        // Both programs share vs_plane and differ only in the fragment shader, so draw can look up
        // the same names in either.
        program[SHADER_NORMAL] = ShaderHelper.createAndLinkProgram(vs_plane, fs,
                new String[] {"texture", "aPosition", "uMVP", "aTexCoordinate" });
        program[SHADER_OES] = ShaderHelper.createAndLinkProgram(vs_plane, fs_oes,
                new String[] {"texture", "aPosition", "uMVP", "aTexCoordinate" });

    }

    FloatBuffer Plane_vBuffer_2d;
    FloatBuffer Plane_tBuffer_2d;

    FloatBuffer Plane_tBuffer_3d_right;
    FloatBuffer Plane_tBuffer_3d_left;

    FloatBuffer Plane_tBuffer_3d_up;
    FloatBuffer Plane_tBuffer_3d_down;

    /**
     * check plane mesh
     */
    private void initMesh()
    {
        ByteBuffer bBuffer;

        // Corners at z = -1, w = 1; the order ver1, ver2, ver3 then ver3, ver4, ver1 gives two
        // triangles covering x and y from -1 to 1.
        float ver1[] = new float[]{1.0f,1.0f,-1.0f,1.0f};
        float ver2[] = new float[]{1.0f,-1.0f,-1.0f,1.0f};
        float ver3[] = new float[]{-1.0f,-1.0f,-1.0f,1.0f};
        float ver4[] = new float[]{-1.0f,1.0f,-1.0f,1.0f};

        // v is 0 on the y = 1 edge and 1 on the y = -1 edge; the last two components are padding
        // the shader drops via .xy.
        float tex1[] = new float[]{1.0f,0.0f,0,1.0f};
        float tex2[] = new float[]{1.0f,1.0f,0,1.0f};
        float tex3[] = new float[]{0.0f,1.0f,0,1.0f};
        float tex4[] = new float[]{0.0f,0.0f,0,1.0f};

        // The _r set spans u 0 to 0.5 and the _l set u 0.5 to 1, each over the full v range.
        float tex1_r[] = new float[]{0.0f,0.0f,0,1.0f};
        float tex2_r[] = new float[]{0.0f,1.0f,0,1.0f};
        float tex3_r[] = new float[]{0.5f,1.0f,0,1.0f};
        float tex4_r[] = new float[]{0.5f,0.0f,0,1.0f};

        float tex1_l[] = new float[]{0.5f,0.0f,0,1.0f};
        float tex2_l[] = new float[]{0.5f,1.0f,0,1.0f};
        float tex3_l[] = new float[]{1.0f,1.0f,0,1.0f};
        float tex4_l[] = new float[]{1.0f,0.0f,0,1.0f};

        // The _u set spans v 0.5 to 1 and the _d set v 0 to 0.5, each over the full u range.
        float tex1_u[] = new float[]{0.0f,0.5f,0,1.0f};
        float tex2_u[] = new float[]{0.0f,1.0f,0,1.0f};
        float tex3_u[] = new float[]{1.0f,1.0f,0,1.0f};
        float tex4_u[] = new float[]{1.0f,0.5f,0,1.0f};

        float tex1_d[] = new float[]{0.0f,0.0f,0,1.0f};
        float tex2_d[] = new float[]{0.0f,0.5f,0,1.0f};
        float tex3_d[] = new float[]{1.0f,0.5f,0,1.0f};
        float tex4_d[] = new float[]{1.0f,0.0f,0,1.0f};

        // Each buffer holds 4 × 4 × 12 = 192 bytes (48 floats) but only 24 floats (6 vertices × 4)
        // are written; bindBuffer uploads capacity() × 2 = 96 bytes, exactly the written part.
        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_vBuffer_2d = bBuffer.asFloatBuffer();

        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_tBuffer_2d = bBuffer.asFloatBuffer();

        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_right = bBuffer.asFloatBuffer();

        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_left = bBuffer.asFloatBuffer();

        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_up = bBuffer.asFloatBuffer();

        bBuffer = ByteBuffer.allocateDirect(ver1.length * 4 * 12);
        bBuffer.order(ByteOrder.nativeOrder());
        Plane_tBuffer_3d_down = bBuffer.asFloatBuffer();

        Plane_vBuffer_2d.position(0);
        Plane_tBuffer_2d.position(0);
        Plane_tBuffer_3d_left.position(0);
        Plane_tBuffer_3d_right.position(0);
        Plane_tBuffer_3d_up.position(0);
        Plane_tBuffer_3d_down.position(0);

        Plane_vBuffer_2d.put(ver1, 0, ver1.length);
        Plane_vBuffer_2d.put(ver2, 0, ver1.length);
        Plane_vBuffer_2d.put(ver3, 0, ver1.length);
        Plane_vBuffer_2d.put(ver3, 0, ver1.length);
        Plane_vBuffer_2d.put(ver4, 0, ver1.length);
        Plane_vBuffer_2d.put(ver1, 0, ver1.length);

        Plane_tBuffer_2d.put(tex1, 0, tex1.length);
        Plane_tBuffer_2d.put(tex2, 0, tex1.length);
        Plane_tBuffer_2d.put(tex3, 0, tex1.length);
        Plane_tBuffer_2d.put(tex3, 0, tex1.length);
        Plane_tBuffer_2d.put(tex4, 0, tex1.length);
        Plane_tBuffer_2d.put(tex1, 0, tex1.length);

        Plane_tBuffer_3d_left.put(tex1_l, 0, tex1_l.length);
        Plane_tBuffer_3d_left.put(tex2_l, 0, tex1_l.length);
        Plane_tBuffer_3d_left.put(tex3_l, 0, tex1_l.length);
        Plane_tBuffer_3d_left.put(tex3_l, 0, tex1_l.length);
        Plane_tBuffer_3d_left.put(tex4_l, 0, tex1_l.length);
        Plane_tBuffer_3d_left.put(tex1_l, 0, tex1_l.length);

        Plane_tBuffer_3d_right.put(tex1_r, 0, tex1_r.length);
        Plane_tBuffer_3d_right.put(tex2_r, 0, tex1_r.length);
        Plane_tBuffer_3d_right.put(tex3_r, 0, tex1_r.length);
        Plane_tBuffer_3d_right.put(tex3_r, 0, tex1_r.length);
        Plane_tBuffer_3d_right.put(tex4_r, 0, tex1_r.length);
        Plane_tBuffer_3d_right.put(tex1_r, 0, tex1_r.length);

        Plane_tBuffer_3d_up.put(tex1_u, 0, tex1_u.length);
        Plane_tBuffer_3d_up.put(tex2_u, 0, tex1_u.length);
        Plane_tBuffer_3d_up.put(tex3_u, 0, tex1_u.length);
        Plane_tBuffer_3d_up.put(tex3_u, 0, tex1_u.length);
        Plane_tBuffer_3d_up.put(tex4_u, 0, tex1_u.length);
        Plane_tBuffer_3d_up.put(tex1_u, 0, tex1_u.length);

        Plane_tBuffer_3d_down.put(tex1_d, 0, tex1_d.length);
        Plane_tBuffer_3d_down.put(tex2_d, 0, tex1_d.length);
        Plane_tBuffer_3d_down.put(tex3_d, 0, tex1_d.length);
        Plane_tBuffer_3d_down.put(tex3_d, 0, tex1_d.length);
        Plane_tBuffer_3d_down.put(tex4_d, 0, tex1_d.length);
        Plane_tBuffer_3d_down.put(tex1_d, 0, tex1_d.length);


        // Rewound after the puts so that uploads read from the first vertex instead of past the
        // written data.
        Plane_vBuffer_2d.position(0);
        Plane_tBuffer_2d.position(0);
        Plane_tBuffer_3d_left.position(0);
        Plane_tBuffer_3d_right.position(0);
        Plane_tBuffer_3d_up.position(0);
        Plane_tBuffer_3d_down.position(0);

    }

    /**
     bind buffer for opengl
     */
    private void bindBuffer(){
        //2d_vertex
        vBufferHandle_Plane=gpuBuffer[0];
        // glBufferData fills whichever buffer is bound to GL_ARRAY_BUFFER, so each bind must come
        // first; STATIC_DRAW fits data never changed after init.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_vBuffer_2d.capacity() * 2, Plane_vBuffer_2d, GLES20.GL_STATIC_DRAW);

        //2d_texture
        tBufferHandle_Plane=gpuBuffer[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_Plane);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_tBuffer_2d.capacity() * 2, Plane_tBuffer_2d, GLES20.GL_STATIC_DRAW);

        //3d_texture left eye
        tBufferHandle_3dPlane_1=gpuBuffer[2];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_1);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_tBuffer_3d_left.capacity() * 2, Plane_tBuffer_3d_left, GLES20.GL_STATIC_DRAW);

        //3d_texture right eye
        tBufferHandle_3dPlane_2=gpuBuffer[3];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_2);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_tBuffer_3d_right.capacity() * 2, Plane_tBuffer_3d_right, GLES20.GL_STATIC_DRAW);

        //3d_texture up eye
        tBufferHandle_3dPlane_u=gpuBuffer[4];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_u);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_tBuffer_3d_up.capacity() * 2, Plane_tBuffer_3d_up, GLES20.GL_STATIC_DRAW);

        //3d_texture down eye
        tBufferHandle_3dPlane_d=gpuBuffer[5];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_d);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Plane_tBuffer_3d_down.capacity() * 2, Plane_tBuffer_3d_down, GLES20.GL_STATIC_DRAW);

        // Checked once after all six uploads, so a logged error does not identify which buffer
        // failed.
        checkGlError("bindBuffer");
    }

    /**
     * check target if in sight
     * @param headView current transform matrix
     * @return if in sight
     */
    public boolean isLookingAtObject(float[] headView) {
        // Rebuilds modeMat from the current translate and scale before it is multiplied.
        popModelMat();
        final float PITCH_LIMIT = 0.12f;
        final float YAW_LIMIT = 0.12f;
        float tempPosition[] = new float[4];
        float forwardVec[] = {0, 0, 0, 1.0f};
        float m[] = modeMat.getArray();
        // m becomes headView × model, so transforming the origin (0,0,0,1) yields the model origin
        // in eye space.
        Matrix.multiplyMM(m, 0, headView, 0, m, 0);//获取相机位置
        Matrix.multiplyMV(tempPosition, 0, m, 0, forwardVec, 0);//获取空间点

        // Angles are measured from the -z axis. Example: translate (0,0,-5) with identity headView
        // gives (0,0,-5), so pitch and yaw are atan2(0,5) = 0 and the result is true; the default
        // (1,1,1) gives pitch atan2(1,-1) ≈ 2.36, so false.
        float pitch = (float) Math.atan2(tempPosition[1], -tempPosition[2]);
        float yaw = (float) Math.atan2(tempPosition[0], -tempPosition[2]);

        // Both angles must lie within 0.12 rad (about 6.9 degrees).
        boolean flag = Math.abs(yaw) <= YAW_LIMIT && Math.abs(pitch) <= PITCH_LIMIT;

        return flag;
    }

    /**
     * get yaw of current
     * @param headView current transform matrix
     * @return yaw
     */
    public float getYaw(float[] headView){
        popModelMat();
        float tempPosition[] = new float[4];
        float forwardVec[] = {0, 0, 0, 1.0f};
        float m[] = modeMat.getArray();
        Matrix.multiplyMM(m, 0, headView, 0, m, 0);
        Matrix.multiplyMV(tempPosition, 0, m, 0, forwardVec, 0);
        // Positive when the origin is to the +x side; eye-space (1,0,-1) gives atan2(1,1) ≈ 0.785.
        float yaw=(float)Math.atan2(tempPosition[0], -tempPosition[2]);

        return yaw;
    }

    /**
     * get pitch of current
     * @param headView current transform matrix
     * @return pitch
     */
    public float getPitch(float[] headView){
        popModelMat();
        float tempPosition[] = new float[4];
        float forwardVec[] = {0, 0, 0, 1.0f};
        float m[] = modeMat.getArray();
        Matrix.multiplyMM(m, 0, headView, 0, m, 0);
        Matrix.multiplyMV(tempPosition, 0, m, 0, forwardVec, 0);
        // Positive when the origin is to the +y side; eye-space (0,1,-1) gives about 0.785.
        float pitch=(float)Math.atan2(tempPosition[1], -tempPosition[2]);

        return pitch;
    }

    /**
     * set scale of current model
     * @param x x scale
     * @param y y scale
     * @param z z scale
     */
    public void setScale(float x,float y,float z){

        x_scale=x;
        y_scale=y;
        z_scale=z;
    }

    /**
     * set translate of current model
     * @param x x translate
     * @param y y translate
     * @param z z translate
     */
    public void setTranslate(float x,float y,float z){
        x_tran=x;
        y_tran=y;
        z_tran=z;
    }

    /**
     *
     * @param isAdd true if to add scene
     */
    public void addScene(boolean isAdd){
        addScene=isAdd;
    }


    /**
     * get model matrix
     * @return matrix of current model
     */
    public Matrix4f popModelMat(){

        // Matrix4f.translate and scale post-multiply, so points are scaled first and then moved;
        // with scale (2,2,2) and translate (0,0,-3), corner (1,1,-1) becomes (2,2,-2), then
        // (2,2,-5).
        Matrix4f modelMatrix = new Matrix4f(new float[]{
                1.0f, 0.0f,0.0f,0.0f,
                0.0f,1.0f,0.0f,0.0f,
                0.0f,0.0f,1.0f,0.0f,
                0.0f,0.0f,0.0f,1.0f,
        });
        modelMatrix.translate(x_tran,y_tran,z_tran);
        modelMatrix.scale(x_scale, y_scale, z_scale);

        modeMat=modelMatrix;

        return modeMat;
    }

    /**
     * bind texture id to current gl scene
     * @param tex texture id
     */
    public void bindTexture(int tex){
        texture = tex;
    }

    /**
     * set fade value of current texture
     * @param fade fade value
     */
    public void setFade(float fade){
        fadeValue = fade;
    }

    /**
     * set current shader type
     * @param type shader type
     */
    public void setShaderType(int type){
        shaderType = type;
    }

    /**
     * set draw mode
     * @param mode draw mode
     */
    public void setDrawMode(int mode){
        drawMode = mode;
    }


    public void loadIdentityMat() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public void pushMat(float[] matrix) {
        // Each push premultiplies: after loadIdentityMat, pushing M, then V, then P leaves P × V ×
        // M.
        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, mvpMatrix, 0);
    }

    public float[] popMat() {
        // Returns the field itself, so edits by the caller change what draw uploads.
        return mvpMatrix;
    }



    /**
     * draw specific target
     * @param eye eye index, 1 or 2; selects the half of the texture in 3D modes
     */
    public void draw(int eye) {

        GLES20.glUseProgram(program[shaderType]);

        // Locations are looked up on every draw because shaderType can switch programs between
        // calls.
        positionHandle = GLES20.glGetAttribLocation(program[shaderType], "aPosition");
        mvpHandle = GLES20.glGetUniformLocation(program[shaderType], "uMVP");
        textureHandle = GLES20.glGetUniformLocation(program[shaderType], "texture");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program[shaderType], "aTexCoordinate");

        // Enabled only for this draw and disabled at the end, so later draws with other programs
        // do not read these arrays.
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        if (shaderType == SHADER_NORMAL) {
            // Only the normal fragment shader declares uFade.
            fadeHandle = GLES20.glGetUniformLocation(program[shaderType], "uFade");
            GLES20.glUniform1f(fadeHandle, fadeValue);

            // The sampler uniform is set to 0 to match texture unit 0 activated here.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureHandle, 0);
        }

        if (SHADER_OES == shaderType) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The external target must be used for the samplerExternalOES in the OES program.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(textureHandle, 0);
        }

        if (NORMAL_MODE == drawMode) {
            // glVertexAttribPointer records the buffer currently bound, so each bind precedes its
            // pointer call; offset 0 and 4 floats per vertex match the mesh layout.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
            GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_Plane);
            GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
        }

        // Eye values other than 1 or 2 enter neither branch, so no attribute pointers are set in
        // this call.
        if (LR_MODE == drawMode) {
            if (1 == eye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_1);
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            }
            if (2 == eye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_2);
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            }
        }

        if (UD_MODE == drawMode) {
            if (1 == eye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_u);
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            }
            if (2 == eye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_Plane);
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_3dPlane_d);
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            }
        }
        // Uploaded untransposed, since android.opengl.Matrix builds matrices in column-major order
        // as GLSL expects.
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);


        // Six vertices make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // Unbinding stops later glVertexAttribPointer calls from being read as offsets into this
        // buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);

        checkGlError("draw");

    }

    /**
     * Checks if we've had an error inside of OpenGL ES, and if so logs that error.
     *
     * @param op Label to report in case of error.
     */
    public void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, and only one is read here.
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) {
            Log.d("CheckPlane", "checkGlError op "+op+" error " + error);

        }
    }

}
