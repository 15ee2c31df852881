/*
 * Builds a unit sphere of 63 latitude bands by 63 longitude segments, expands it into a flat
 * triangle list, uploads it to six GPU array buffers, and draws it with one of three shader
 * programs that map a 2D or external OES texture onto it, whole or split into halves for two eyes.
 * init runs the one-time pipeline in a fixed order: index table, ring-by-ring positions and
 * texture coordinates, de-indexing through the table, client-side flat and curved canvas meshes,
 * the upload, then shader compilation. Before each draw the caller sets the texture name, shader
 * type, draw mode and matrix. draw then picks the program and the texture-coordinate buffer that
 * fit the mode and eye. Every GL call here needs a current GL context on the calling thread, and
 * init must run before draw.
 */
package com.dortenia.vr.videoplayer.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.dortenia.vr.videoplayer.utils.Constant;
import com.dortenia.vr.videoplayer.utils.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Holds both the CPU-side meshes and the GL buffer and program names made from them; those names
 * come from the context current during init, so draw only works while that context is current.
 */
public class Sphere {
    private final String TAG = "Sphere";

    /**
     * Set to false at the end of init, so buffers are generated, filled and uploaded and programs
     * linked only once per instance, even if init is called every frame.
     */
    private boolean firstFlag = true;

    /**
     * Per-band positions, four floats (x, y, z, w) per vertex: band k holds its top ring at
     * vertices 128k to 128k + 63 and its bottom ring at 128k + 64 to 128k + 127, the layout that
     * initIndex's numbers address.
     */
    FloatBuffer vBuffer;
    /**
     * Full-frame texture coordinates in the same per-band layout as vBuffer, four floats (u, v, 0,
     * 1) per vertex, so entry n here belongs to vertex n there.
     */
    FloatBuffer tBuffer_pano;

    /**
     * GL buffer name for the de-indexed positions, taken from gpuBuffer[0]; every draw mode binds
     * it.
     */
    private int vBufferHandle_pano;
    /**
     * GL buffer name for the full-frame coordinates, gpuBuffer[1], bound in NORMAL_MODE and
     * LR3D_180_MODE.
     */
    private int tBufferHandle_pano;

    /**
     * De-indexed copies of the per-band buffers: entry n holds the data of vertex allDrawOrder[n],
     * so each run of three vertices is one triangle and glDrawArrays needs no index buffer.
     */
    FloatBuffer final_sphere_vBuffer;
    FloatBuffer final_sphere_tBuffer_pano;
    /**
     * Top-bottom stereo copies, uploaded to gpuBuffer[2] and gpuBuffer[3] and chosen in draw by
     * typeEye 1 and 2.
     */
    FloatBuffer final_sphere_tBuffer_pano3d_1;
    FloatBuffer final_sphere_tBuffer_pano3d_2;
    FloatBuffer final_sphere_tBuffer_pano3d_180_left;
    FloatBuffer final_sphere_tBuffer_pano3d_180_right;
    /**
     * Attribute and uniform locations, queried again from the current program at the start of
     * every draw, because shaderType may change between calls.
     */
    private int textureCoordinateHandle;
    private int textureHandle;
    private int positionHandle;

    /**
     * Number of latitude bands and also of longitude segments. Each ring has size + 1 = 64
     * vertices because the last repeats the first position at 360 degrees but carries u = 0
     * instead of 1, so the texture does not wrap back across the seam. The largest index initIndex
     * produces, 8062 = 62 + 64 + 62 × 128, must fit in a short.
     */
    static final int size = 63;
    /**
     * Sphere radius; the poles sit at y = r and y = -r.
     */
    static final float r = 1.0f;

    /**
     * Six buffer names from glGenBuffers, used in fixed slots by bindBuffer: 0 positions, 1 full
     * frame, 2 and 3 top-bottom eyes, 4 and 5 the 180 left and right sets.
     */
    int[] gpuBuffer = new int[6];

    /**
     * 7812 triangles: the 61 middle bands give two per segment and the two polar bands one, 63 ×
     * (61 × 2 + 2) = 63 × 124, the same as 63 × 2 × 62.
     */
    int triangles = size * 2 * (size - 1);
    /**
     * 23436 vertex slots, three per triangle, since the de-indexed list shares no vertices between
     * triangles.
     */
    int dotNumber = triangles * 3;
    /**
     * Index table filled by initIndex and read entry by entry by createSphereMesh.
     */
    short[] allDrawOrder = new short[dotNumber];

    /**
     * Per-band stereo coordinates: tBuffer_pano3d_1 squeezes the pole-to-pole range into v 0 to
     * 0.5, tBuffer_pano3d_2 into v 0.5 to 1.
     */
    FloatBuffer tBuffer_pano3d_1;
    FloatBuffer tBuffer_pano3d_2;
    FloatBuffer tBuffer_pano3d_180_left;
    FloatBuffer tBuffer_pano3d_180_right;

    private int tBufferHandle_pano3d_1;
    private int tBufferHandle_pano3d_2;
    private int tBufferHandle_pano3d_180_left;
    private int tBufferHandle_pano3d_180_right;

    /**
     * Indexed by the SHADER_* constants; draw reads program[shaderType].
     */
    private int[] program = new int[3];
    /**
     * Location of uLeftRight, queried only while the LR 180 program is active.
     */
    private int lrHandle;

    /**
     * Draw modes read by draw to choose the texture-coordinate buffer; for any other value draw
     * sets no attribute pointers at all.
     */
    public static final int NORMAL_MODE = 0;
    public static final int UD3D_360_MODE = 1;
    public static final int LR3D_180_MODE = 2;


    /**
     * Values match the program array indices set in initShader.
     */
    public static final int SHADER_MAP_WORLD = 0;
    public static final int SHADER_OES_WORLD = 1;
    public static final int SHADER_MAP_WORLD_LR_180 = 2;

    /**
     * Both default to 0, i.e. SHADER_MAP_WORLD and NORMAL_MODE, until the setters change them.
     */
    private int shaderType;
    private int drawMode;
    private int indexBufferHandle;
    private int mvpHandle;
    private float xRatio = 1.0f;
    private int xRatioHandle;
    /**
     * Texture name from bindTexture; draw binds it as GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
     * depending on shaderType, so the texture's target must match the chosen program.
     */
    private int texture;

    /**
     * Column-major 4×4 matrix in android.opengl.Matrix layout, uploaded untransposed as uMVP. It
     * starts all zero, so loadIdentityMat must run before pushMat; otherwise every product stays
     * zero and nothing is visible.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Setting z to w gives every vertex a depth of w / w = 1.0 after the perspective divide, the
     * far end of the depth range.
     */
    private final String VERTEX_SHADER =
            "precision highp float;\n" +
                    "uniform mat4 uMVP;\n" +
                    "uniform float uRatio;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoordinate;\n" +
                    "varying vec2 v_TexCoordinate;\n" +
                    "varying float v_Fade;\n" +
                    "void main () {\n" +
                    "\tv_TexCoordinate = aTexCoordinate.xy;\n" +
                    "\tgl_Position = uMVP * aPosition;\n" +
                    "\tgl_Position = gl_Position.xyww;\n" +
                    "  v_Fade = 1.0;\n" +
                    "}\n";

    /**
     * uLeftRight picks which half of u is blanked: with 1, vertices whose u is above 0.5 get
     * v_Fade -100; with any other value those below 0.5 do; the rest get 1. The fade is set per
     * vertex, so a triangle with corners on both sides of 0.5 interpolates between the two values.
     */
    private final String VERTEX_SHADER_LR_180 =
            "precision highp float;\n" +
                    "uniform mat4 uMVP;\n" +
                    "uniform float uRatio;\n" +
                    "uniform int uLeftRight;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoordinate;\n" +
                    "varying vec2 v_TexCoordinate;\n" +
                    "varying float v_Fade;\n" +
                    "void main () {\n" +
                    "\tv_TexCoordinate = aTexCoordinate.xy;\n" +
                    "\tif(1==uLeftRight)\n" +
                    "\t\tv_Fade = (v_TexCoordinate.x > 0.5) ? -100.0 : 1.0;\n" +
                    "  else\n" +
                    "      v_Fade = (v_TexCoordinate.x < 0.5) ? -100.0 : 1.0;\n" +
                    "\tgl_Position = uMVP * aPosition;\n" +
                    "\tgl_Position = gl_Position.xyww;\n" +
                    "}\n";

    /**
     * Multiplying by v_Fade leaves visible texels unchanged at 1.0; at -100 the color turns
     * negative, which a normalized color buffer clamps to 0, so that half renders black. Example:
     * a channel of 0.4 times -100 gives -40, stored as 0.
     */
    private final String FRAGMENT_SHADER_LR_180 =
            "uniform sampler2D texture;\n" +
                    "precision highp float;\n" +
                    "varying vec2 v_TexCoordinate;\n" +
                    "varying float v_Fade;\n" +
                    "void main () {\n" +
                    "\t\tgl_FragColor = v_Fade * texture2D(texture, v_TexCoordinate);\n" +
                    "}\n";

    /**
     * Plain 2D lookup, paired with VERTEX_SHADER for SHADER_MAP_WORLD; the v_Fade that vertex
     * shader writes is not read here.
     */
    private final String FRAGMENT_SHADER =
            "uniform sampler2D texture;\n" +
                    "precision highp float;\n" +
                    "varying vec2 v_TexCoordinate;\n" +
                    "void main () {\n" +
                    "\t\tgl_FragColor = texture2D(texture, v_TexCoordinate);\n" +
                    "}\n";

    /**
     * samplerExternalOES reads only from GL_TEXTURE_EXTERNAL_OES, which is why draw binds that
     * target for SHADER_OES_WORLD. The extension directive must come before any declaration.
     */
    private final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "uniform samplerExternalOES texture;\n" +
                    "precision highp float;\n" +
                    "varying vec2 v_TexCoordinate;\n" +
                    "void main () {\n" +
                    "\tgl_FragColor = texture2D(texture, v_TexCoordinate);\n" +
                    "}\n";

    /**
     * Compiles five shaders and links three programs from them through ShaderHelper, storing each
     * program name for draw. init calls it once, after the buffers are uploaded, with the same
     * context current.
     */
    public void initShader() {
        int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int vertex_shader_LR_180 = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_LR_180);
        int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int fragment_shader_LR_180 = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_LR_180);
        int fragment_shader_OES = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_OES);
        // Each program index equals its SHADER_* constant, because draw uses program[shaderType].
        // SHADER_MAP_WORLD and SHADER_OES_WORLD share the vertex shader and differ only in sampler
        // type.
        program[SHADER_MAP_WORLD] = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
        program[SHADER_OES_WORLD] = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragment_shader_OES, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
        // This program alone declares uLeftRight, which draw sets from typeEye only when this
        // program is selected.
        program[SHADER_MAP_WORLD_LR_180] = ShaderHelper.createAndLinkProgram(vertex_shader_LR_180, fragment_shader_LR_180, new String[]{"texture", "aPosition", "uMVP", "aTexCoordinate"});
    }

    //计算上半部分
    private void calculateTop(float[] top_vertex, float[] bottom_vertex, int i) {
        // Band 0's top ring is the north pole repeated 64 times: all share (0, r, 0) but keep
        // their own texture u, so the polar triangles still span the full width of the image.
        if (i == 0) {
            for (int j = 0; j < (size + 1); j++) {
                top_vertex[j * 4] = 0;
                top_vertex[j * 4 + 1] = r;
                top_vertex[j * 4 + 2] = 0;
                top_vertex[j * 4 + 3] = 1.0f;
            }
        } else {
            // For later bands the top ring equals the previous band's bottom ring, still held in
            // bottom_vertex; this relies on calculateTop running before calculateBottom overwrites
            // it for the current band.
            System.arraycopy(bottom_vertex, 0, top_vertex, 0, top_vertex.length);
        }
        // Appends at vBuffer's current position, so bands must be written in order 0 to size - 1,
        // top ring before bottom ring.
        vBuffer.put(top_vertex, 0, top_vertex.length);
    }

    //计算下半部分
    private void calculateBottom(float[] bottom_vertex, int i) {
        // The last band, i = 62, ends at the south pole, again one position repeated for each ring
        // vertex.
        if (i + 1 == size) {
            for (int j = 0; j < (size + 1); j++) {
                bottom_vertex[j * 4] = 0;
                bottom_vertex[j * 4 + 1] = -r;
                bottom_vertex[j * 4 + 2] = 0;
                bottom_vertex[j * 4 + 3] = 1.0f;
            }
        } else {
            // Latitude of the ring under band i, stepping 180/63 ≈ 2.857 degrees down from +90.
            // Example: i = 0 gives 87.14 degrees, so dy = sin ≈ 0.9988 is the ring's height and dr
            // = cos ≈ 0.0498 its radius.
            float angleJ = 90 - (180 * (i + 1) / (float) size);
            float dy = (float) (Math.sin(Math.toRadians(angleJ)) * r);
            float dr = (float) (Math.cos(Math.toRadians(angleJ)) * r);
            for (int j = 0; j < (size + 1); j++) {
                // Longitude in degrees; j = 63 gives 360, the same position as j = 0. x = dr·sin
                // and z = dr·cos put j = 0 on the +z axis and j = 16, at 91.4 degrees, just past
                // +x.
                float angleI = 360 * j / (float) size;
                bottom_vertex[j * 4] = (float) (dr * Math.sin(Math.toRadians(angleI)));
                bottom_vertex[j * 4 + 1] = dy;
                bottom_vertex[j * 4 + 2] = (float) (dr * Math.cos(Math.toRadians(angleI)));
                bottom_vertex[j * 4 + 3] = 1.0f;
            }
        }
        vBuffer.put(bottom_vertex, 0, bottom_vertex.length);
    }

    //计算纹理坐标
    private void calculateTextureCoords(int j) {
        // Writes the top ring (v from band j) and then the bottom ring (v from j + 1), the ring
        // order calculateTop and calculateBottom use, so coordinate n matches vertex n. u falls
        // from 1 at ring index 0 to 0 at 63. Example: band 10, ring index 21 gives u = 0.667 and v
        // = 0.159 full frame, 0.079 for the first eye and 0.579 for the second.
        for (int i = 0; i < (size + 1); i++) {
            tBuffer_pano.put(1 - (i / (float) size));
            tBuffer_pano.put(j / (float) size);
            tBuffer_pano.put(0);
            tBuffer_pano.put(1);

            tBuffer_pano3d_1.put(1 - (i / (float) size));
            // Halving v maps the pole-to-pole range into v 0 to 0.5.
            tBuffer_pano3d_1.put((j / (float) size) / 2);
            tBuffer_pano3d_1.put(0);
            tBuffer_pano3d_1.put(1);

            tBuffer_pano3d_2.put(1 - (i / (float) size));
            // Adding 0.5 after halving moves the same range to v 0.5 to 1.
            tBuffer_pano3d_2.put((j / (float) size) / 2 + 0.5f);
            tBuffer_pano3d_2.put(0);
            tBuffer_pano3d_2.put(1);
        }
        for (int i = 0; i < (size + 1); i++) {
            tBuffer_pano.put(1 - (i / (float) size));
            tBuffer_pano.put((j + 1) / (float) size);
            tBuffer_pano.put(0);
            tBuffer_pano.put(1);

            tBuffer_pano3d_1.put(1 - (i / (float) size));
            tBuffer_pano3d_1.put(((j + 1) / (float) size) / 2);
            tBuffer_pano3d_1.put(0);
            tBuffer_pano3d_1.put(1);

            tBuffer_pano3d_2.put(1 - (i / (float) size));
            tBuffer_pano3d_2.put(((j + 1) / (float) size) / 2 + 0.5f);
            tBuffer_pano3d_2.put(0);
            tBuffer_pano3d_2.put(1);
        }
    }

    public void init() {
        // Repeat calls return at once, because the flag is cleared only after everything below has
        // run.
        if (firstFlag == true) {
            // Reserves six buffer names before anything is filled; bindBuffer uploads data into
            // exactly these six.
            GLES20.glGenBuffers(gpuBuffer.length, gpuBuffer, 0);

            // Order matters: createSphereMesh reads the index table from initIndex and the
            // per-band buffers from initMesh, bindBuffer uploads what createSphereMesh produced,
            // and initShader needs the same current context.
            initIndex();
            initMesh();
            createSphereMesh();
            createCanvasMesh();
            createCurveCanvasMesh();
            bindBuffer();
            initShader();
            firstFlag = false;
        }
    }

    /**
     * Fills allDrawOrder with three vertex numbers per triangle, band by band and segment by
     * segment, using vBuffer's layout where band j's top ring starts at j·128 and its bottom ring
     * at j·128 + 64. Middle bands give two triangles per segment and the polar bands one, because
     * the second triangle there would join two copies of the pole and have zero area. It then
     * copies the table into a direct, native-order ShortBuffer.
     */
    private void initIndex() {

        int temp_draw = 0;
        //球体index顺序
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                // base = j · (size + 1) · 2 = j · 128. Example: j = 5, i = 10 gives base 640 and
                // the triangles (650, 714, 715) and (650, 715, 651).
                int base = j * (size + 1) * 2;
                // Band 0: top vertex i is the north pole, so only the triangle pole, bottom i,
                // bottom i + 1 is kept.
                if (j == 0) {
                    allDrawOrder[temp_draw++] = (short) i;
                    allDrawOrder[temp_draw++] = (short) (i + size + 1);
                    allDrawOrder[temp_draw++] = (short) (i + size + 2);
                } else if (j < (size - 1)) {
                    allDrawOrder[temp_draw++] = (short) (i + base);
                    allDrawOrder[temp_draw++] = (short) (i + size + 1 + base);
                    allDrawOrder[temp_draw++] = (short) (i + size + 2 + base);

                    allDrawOrder[temp_draw++] = (short) (i + base);
                    allDrawOrder[temp_draw++] = (short) (i + size + 2 + base);
                    allDrawOrder[temp_draw++] = (short) (i + 1 + base);
                } else if (j == (size - 1)) {
                    allDrawOrder[temp_draw++] = (short) (i + base);
                    allDrawOrder[temp_draw++] = (short) (i + 1 + base);
                    allDrawOrder[temp_draw++] = (short) (i + size + 1 + base);
                }
            }
        }

        // The byte size is the 23436 entries times Constant.BYTE_PER_SHORT; native order makes the
        // bytes read back as the platform's own shorts.
        ByteBuffer dlb = ByteBuffer.allocateDirect(allDrawOrder.length * Constant.BYTE_PER_SHORT);
        dlb.order(ByteOrder.nativeOrder());
        allDrawOrderBuffer = dlb.asShortBuffer();
        allDrawOrderBuffer.put(allDrawOrder);
        allDrawOrderBuffer.position(0);

    }

    /**
     * Direct, native-order copy of allDrawOrder made by initIndex.
     */
    ShortBuffer allDrawOrderBuffer;

    /**
     * Allocates the per-band buffers and fills them band by band: for each band calculateTop,
     * calculateBottom and calculateTextureCoords append in the same top-ring-then-bottom-ring
     * order, so position n in every buffer describes the same vertex. Each band adds 128 vertices,
     * 8064 in all, four floats each.
     */
    private void initMesh() {
        // allocateDirect with nativeOrder gives memory outside the Java heap in the platform's
        // float byte order; the size works out to 4 × 4 × 64 × 63 × 2 × 2 = 258048 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        vbb.order(ByteOrder.nativeOrder());
        vBuffer = vbb.asFloatBuffer();

        ByteBuffer dtb1 = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        dtb1.order(ByteOrder.nativeOrder());
        tBuffer_pano = dtb1.asFloatBuffer();

        ByteBuffer dtb2 = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        dtb2.order(ByteOrder.nativeOrder());
        tBuffer_pano3d_1 = dtb2.asFloatBuffer();

        ByteBuffer dtb3 = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        dtb3.order(ByteOrder.nativeOrder());
        tBuffer_pano3d_2 = dtb3.asFloatBuffer();

        ByteBuffer dtb4 = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        dtb4.order(ByteOrder.nativeOrder());
        tBuffer_pano3d_180_left = dtb4.asFloatBuffer();

        ByteBuffer dtb5 = ByteBuffer.allocateDirect(4 * 4 * (size + 1) * size * 2 * 2);
        dtb5.order(ByteOrder.nativeOrder());
        tBuffer_pano3d_180_right = dtb5.asFloatBuffer();

        vBuffer.position(0);
        tBuffer_pano.position(0);
        tBuffer_pano3d_1.position(0);
        tBuffer_pano3d_2.position(0);
        tBuffer_pano3d_180_left.position(0);
        tBuffer_pano3d_180_right.position(0);

        // Scratch rings of 64 vertices × 4 floats; bottom_vertex carries one band's bottom ring
        // into the next band's top.
        float[] top_vertex = new float[(size + 1) * 4];
        float[] bottom_vertex = new float[(size + 1) * 4];

        // Band loop from north (i = 0) to south (i = 62); the three calls must stay in this order,
        // since calculateTop reads what calculateBottom left from the band before.
        for (int i = 0; i < size; i++) {
            calculateTop(top_vertex, bottom_vertex, i);
            calculateBottom(bottom_vertex, i);
            calculateTextureCoords(i);
        }
        vBuffer.position(0);
        tBuffer_pano.position(0);
        tBuffer_pano3d_1.position(0);
        tBuffer_pano3d_2.position(0);
        tBuffer_pano3d_180_left.position(0);
        tBuffer_pano3d_180_right.position(0);
    }

    /**
     * De-indexes the mesh: for each of the 23436 entries of allDrawOrder it copies that vertex's
     * four position floats and four floats from each of the five coordinate buffers into the
     * final_sphere buffers, giving triangle lists that glDrawArrays draws in order. Reads use
     * absolute get, so the source positions do not move; writes use relative put, so the
     * destinations fill in sequence.
     */
    private void createSphereMesh() {

        // Each destination gets 4 · dotNumber · 4 · 2 = 749952 bytes, 187488 floats; bindBuffer
        // uploads capacity · 2 = 374976 bytes, equal to the 23436 vertices × 16 bytes written
        // here.
        ByteBuffer vbb_a_1 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        vbb_a_1.order(ByteOrder.nativeOrder());
        final_sphere_vBuffer = vbb_a_1.asFloatBuffer();

        ByteBuffer db_a_1 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        db_a_1.order(ByteOrder.nativeOrder());
        final_sphere_tBuffer_pano = db_a_1.asFloatBuffer();

        ByteBuffer db_a_2 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        db_a_2.order(ByteOrder.nativeOrder());
        final_sphere_tBuffer_pano3d_1 = db_a_2.asFloatBuffer();

        ByteBuffer db_a_3 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        db_a_3.order(ByteOrder.nativeOrder());
        final_sphere_tBuffer_pano3d_2 = db_a_3.asFloatBuffer();

        ByteBuffer db_a_4 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        db_a_4.order(ByteOrder.nativeOrder());
        final_sphere_tBuffer_pano3d_180_left = db_a_4.asFloatBuffer();

        ByteBuffer db_a_5 = ByteBuffer.allocateDirect(4 * dotNumber * 4 * 2);
        db_a_5.order(ByteOrder.nativeOrder());
        final_sphere_tBuffer_pano3d_180_right = db_a_5.asFloatBuffer();


        final_sphere_vBuffer.position(0);
        final_sphere_tBuffer_pano.position(0);
        final_sphere_tBuffer_pano3d_1.position(0);
        final_sphere_tBuffer_pano3d_2.position(0);
        final_sphere_tBuffer_pano3d_180_left.position(0);
        final_sphere_tBuffer_pano3d_180_right.position(0);

        float[] temporary = new float[4];
        int i;
        //送入显卡的顶点顺序
        for (i = 0; i < dotNumber; i++) {
            // allDrawOrder[i] · 4 is the float offset of that vertex. Example: an entry of 714
            // reads floats 2856 to 2859.
            temporary[0] = vBuffer.get(allDrawOrder[i] * 4);
            temporary[1] = vBuffer.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = vBuffer.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = vBuffer.get(allDrawOrder[i] * 4 + 3);

            final_sphere_vBuffer.put(temporary[0]);
            final_sphere_vBuffer.put(temporary[1]);
            final_sphere_vBuffer.put(temporary[2]);
            final_sphere_vBuffer.put(temporary[3]);

            temporary[0] = tBuffer_pano.get(allDrawOrder[i] * 4);
            temporary[1] = tBuffer_pano.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = tBuffer_pano.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = tBuffer_pano.get(allDrawOrder[i] * 4 + 3);

            final_sphere_tBuffer_pano.put(temporary[0]);
            final_sphere_tBuffer_pano.put(temporary[1]);
            final_sphere_tBuffer_pano.put(temporary[2]);
            final_sphere_tBuffer_pano.put(temporary[3]);

            temporary[0] = tBuffer_pano3d_1.get(allDrawOrder[i] * 4);
            temporary[1] = tBuffer_pano3d_1.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = tBuffer_pano3d_1.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = tBuffer_pano3d_1.get(allDrawOrder[i] * 4 + 3);

            final_sphere_tBuffer_pano3d_1.put(temporary[0]);
            final_sphere_tBuffer_pano3d_1.put(temporary[1]);
            final_sphere_tBuffer_pano3d_1.put(temporary[2]);
            final_sphere_tBuffer_pano3d_1.put(temporary[3]);

            temporary[0] = tBuffer_pano3d_2.get(allDrawOrder[i] * 4);
            temporary[1] = tBuffer_pano3d_2.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = tBuffer_pano3d_2.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = tBuffer_pano3d_2.get(allDrawOrder[i] * 4 + 3);

            final_sphere_tBuffer_pano3d_2.put(temporary[0]);
            final_sphere_tBuffer_pano3d_2.put(temporary[1]);
            final_sphere_tBuffer_pano3d_2.put(temporary[2]);
            final_sphere_tBuffer_pano3d_2.put(temporary[3]);

            temporary[0] = tBuffer_pano3d_180_left.get(allDrawOrder[i] * 4);
            temporary[1] = tBuffer_pano3d_180_left.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = tBuffer_pano3d_180_left.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = tBuffer_pano3d_180_left.get(allDrawOrder[i] * 4 + 3);

            final_sphere_tBuffer_pano3d_180_left.put(temporary[0]);
            final_sphere_tBuffer_pano3d_180_left.put(temporary[1]);
            final_sphere_tBuffer_pano3d_180_left.put(temporary[2]);
            final_sphere_tBuffer_pano3d_180_left.put(temporary[3]);

            temporary[0] = tBuffer_pano3d_180_right.get(allDrawOrder[i] * 4);
            temporary[1] = tBuffer_pano3d_180_right.get(allDrawOrder[i] * 4 + 1);
            temporary[2] = tBuffer_pano3d_180_right.get(allDrawOrder[i] * 4 + 2);
            temporary[3] = tBuffer_pano3d_180_right.get(allDrawOrder[i] * 4 + 3);

            final_sphere_tBuffer_pano3d_180_right.put(temporary[0]);
            final_sphere_tBuffer_pano3d_180_right.put(temporary[1]);
            final_sphere_tBuffer_pano3d_180_right.put(temporary[2]);
            final_sphere_tBuffer_pano3d_180_right.put(temporary[3]);
        }

        // The rewind matters: glBufferData in bindBuffer reads each of these buffers from its
        // current position, which after the loop sits at the end of the written data.
        final_sphere_vBuffer.position(0);
        final_sphere_tBuffer_pano.position(0);
        final_sphere_tBuffer_pano3d_1.position(0);
        final_sphere_tBuffer_pano3d_2.position(0);
        final_sphere_tBuffer_pano3d_180_left.position(0);
        final_sphere_tBuffer_pano3d_180_right.position(0);

    }

    /**
     * Flat-square data from createCanvasMesh: one position set and five texture sets, six vertices
     * of four floats each.
     */
    FloatBuffer canvas_vBuffer_2d;
    FloatBuffer canvas_tBuffer_2d;
    FloatBuffer canvas_tBuffer_3d_left;
    FloatBuffer canvas_tBuffer_3d_right;
    FloatBuffer canvas_tBuffer_3d_up;
    FloatBuffer canvas_tBuffer_3d_down;

    /**
     * Builds a flat square at z = -1 with x and y from -1 to 1 as two triangles (corners 1, 2, 3
     * and 3, 4, 1), plus five texture sets in the same corner order: the whole frame, two halves
     * split along u and two split along v.
     */
    private void createCanvasMesh() {

        ByteBuffer vbb_a_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        vbb_a_1.order(ByteOrder.nativeOrder());
        canvas_vBuffer_2d = vbb_a_1.asFloatBuffer();

        ByteBuffer dbb_b_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        dbb_b_1.order(ByteOrder.nativeOrder());
        canvas_tBuffer_2d = dbb_b_1.asFloatBuffer();

        ByteBuffer dbb_c_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        dbb_c_1.order(ByteOrder.nativeOrder());
        canvas_tBuffer_3d_right = dbb_c_1.asFloatBuffer();

        ByteBuffer dbb_d_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        dbb_d_1.order(ByteOrder.nativeOrder());
        canvas_tBuffer_3d_left = dbb_d_1.asFloatBuffer();

        ByteBuffer dbb_e_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        dbb_e_1.order(ByteOrder.nativeOrder());
        canvas_tBuffer_3d_up = dbb_e_1.asFloatBuffer();

        ByteBuffer dbb_f_1 = ByteBuffer.allocateDirect(4 * 2 * 4 * 6);
        dbb_f_1.order(ByteOrder.nativeOrder());
        canvas_tBuffer_3d_down = dbb_f_1.asFloatBuffer();

        canvas_vBuffer_2d.position(0);
        canvas_tBuffer_2d.position(0);
        canvas_tBuffer_3d_left.position(0);
        canvas_tBuffer_3d_right.position(0);
        canvas_tBuffer_3d_up.position(0);
        canvas_tBuffer_3d_down.position(0);

        float[] vertex_1 = new float[]{1, 1, -1, 1};
        float[] vertex_2 = new float[]{1, -1, -1, 1};
        float[] vertex_3 = new float[]{-1, -1, -1, 1};
        float[] vertex_4 = new float[]{-1, 1, -1, 1};

        // Texture corner n goes with vertex corner n: texture_1 (0, 0) sits on vertex (1, 1), so u
        // grows as x falls and v grows as y falls.
        float[] texture_1 = new float[]{0, 0, 0, 1};
        float[] texture_2 = new float[]{0, 1, 0, 1};
        float[] texture_3 = new float[]{1, 1, 0, 1};
        float[] texture_4 = new float[]{1, 0, 0, 1};

        // These _right coordinates cover u 0 to 0.5 of the frame; the _left set below covers u 0.5
        // to 1.
        float[] texture_1_right = new float[]{0, 0, 0, 1};
        float[] texture_2_right = new float[]{0, 1, 0, 1};
        float[] texture_3_right = new float[]{0.5f, 1, 0, 1};
        float[] texture_4_right = new float[]{0.5f, 0, 0, 1};

        //this is left way 3D texture
        float[] texture_1_left = new float[]{0.5f, 0, 0, 1};
        float[] texture_2_left = new float[]{0.5f, 1, 0, 1};
        float[] texture_3_left = new float[]{1, 1, 0, 1};
        float[] texture_4_left = new float[]{1, 0, 0, 1};

        //this is for up and down 3D texture
        float[] texture_1_up = new float[]{0, 0.5f, 0, 1};
        float[] texture_2_up = new float[]{0, 1, 0, 1};
        float[] texture_3_up = new float[]{1, 1, 0, 1};
        float[] texture_4_up = new float[]{1, 0.5f, 0, 1};

        // _down keeps v 0 to 0.5 and _up v 0.5 to 1, each across the full width of u.
        float[] texture_1_down = new float[]{0, 0, 0, 1};
        float[] texture_2_down = new float[]{0, 0.5f, 0, 1};
        float[] texture_3_down = new float[]{1, 0.5f, 0, 1};
        float[] texture_4_down = new float[]{1, 0, 0, 1};

        // Triangle order 1, 2, 3 then 3, 4, 1 shares the 1–3 diagonal; every texture set below
        // repeats that corner order so vertex n always meets texture n.
        canvas_vBuffer_2d.put(vertex_1, 0, 4);
        canvas_vBuffer_2d.put(vertex_2, 0, 4);
        canvas_vBuffer_2d.put(vertex_3, 0, 4);

        canvas_vBuffer_2d.put(vertex_3, 0, 4);
        canvas_vBuffer_2d.put(vertex_4, 0, 4);
        canvas_vBuffer_2d.put(vertex_1, 0, 4);

        canvas_tBuffer_2d.put(texture_1, 0, 4);
        canvas_tBuffer_2d.put(texture_2, 0, 4);
        canvas_tBuffer_2d.put(texture_3, 0, 4);

        canvas_tBuffer_2d.put(texture_3, 0, 4);
        canvas_tBuffer_2d.put(texture_4, 0, 4);
        canvas_tBuffer_2d.put(texture_1, 0, 4);

        canvas_tBuffer_3d_left.put(texture_1_left, 0, 4);
        canvas_tBuffer_3d_left.put(texture_2_left, 0, 4);
        canvas_tBuffer_3d_left.put(texture_3_left, 0, 4);

        canvas_tBuffer_3d_left.put(texture_3_left, 0, 4);
        canvas_tBuffer_3d_left.put(texture_4_left, 0, 4);
        canvas_tBuffer_3d_left.put(texture_1_left, 0, 4);

        canvas_tBuffer_3d_right.put(texture_1_right, 0, 4);
        canvas_tBuffer_3d_right.put(texture_2_right, 0, 4);
        canvas_tBuffer_3d_right.put(texture_3_right, 0, 4);

        canvas_tBuffer_3d_right.put(texture_3_right, 0, 4);
        canvas_tBuffer_3d_right.put(texture_4_right, 0, 4);
        canvas_tBuffer_3d_right.put(texture_1_right, 0, 4);

        canvas_tBuffer_3d_up.put(texture_1_up, 0, 4);
        canvas_tBuffer_3d_up.put(texture_2_up, 0, 4);
        canvas_tBuffer_3d_up.put(texture_3_up, 0, 4);

        canvas_tBuffer_3d_up.put(texture_3_up, 0, 4);
        canvas_tBuffer_3d_up.put(texture_4_up, 0, 4);
        canvas_tBuffer_3d_up.put(texture_1_up, 0, 4);

        canvas_tBuffer_3d_down.put(texture_1_down, 0, 4);
        canvas_tBuffer_3d_down.put(texture_2_down, 0, 4);
        canvas_tBuffer_3d_down.put(texture_3_down, 0, 4);

        canvas_tBuffer_3d_down.put(texture_3_down, 0, 4);
        canvas_tBuffer_3d_down.put(texture_4_down, 0, 4);
        canvas_tBuffer_3d_down.put(texture_1_down, 0, 4);

        canvas_vBuffer_2d.position(0);
        canvas_tBuffer_2d.position(0);
        canvas_tBuffer_3d_left.position(0);
        canvas_tBuffer_3d_right.position(0);
        canvas_tBuffer_3d_up.position(0);
        canvas_tBuffer_3d_down.position(0);
    }

    /**
     * Curved-canvas data from createCurveCanvasMesh; curve_dot is its vertex count, 6 for the
     * single cell built there.
     */
    FloatBuffer curve_canvas_vBuffer;
    FloatBuffer curve_canvas_tBuffer;
    FloatBuffer curve_canvas_tBuffer_l;
    FloatBuffer curve_canvas_tBuffer_r;
    private int curve_dot;

    /**
     * Builds a grid of width × height cells whose corners (x, y, -1), with x and y from -1 to 1,
     * are pushed onto a sphere of radius 200 by scaling with radius / √(x² + y² + 1). With width =
     * height = 1 that is one cell, four corners and curve_dot = 6 vertices. It then expands the
     * grid into triangle lists of positions and of three texture sets: full frame, u 0.5 down to
     * 0, and u 1 down to 0.5.
     */
    private void createCurveCanvasMesh() {
        int radius = 200;
        int height = 1;
        int width = 1;
        // Scratch array length: (1 + 1) · 2 · (1 + 1) · 2 = 16 floats, the four corners at four
        // floats each.
        int vertex = (width + 1) * 2 * (height + 1) * 2;
        // two triangles per grid cell
        curve_dot = width * height * 6;
        float[] curve_canvas_vertex = new float[vertex];
        float[] curve_canvas_texture = new float[vertex];
        float[] curve_canvas_texture_l = new float[vertex];
        float[] curve_canvas_texture_r = new float[vertex];

        float[] curve_canvas_vertex_final = new float[curve_dot * 4];
        float[] curve_canvas_texture_final = new float[curve_dot * 4];
        float[] curve_canvas_texture_l_final = new float[curve_dot * 4];
        float[] curve_canvas_texture_r_final = new float[curve_dot * 4];

        int i, j;

        for (i = 0; i <= width; i++) {
            for (j = 0; j <= height; j++) {
                // Maps the grid index to -1..1: i = 0 gives -1 and i = width gives 1.
                float x = (float) i / width * 2 - 1;
                float y = (float) j / height * 2 - 1;
                // Normalizing (x, y, -1) and scaling by 200 puts the corner on the radius-200
                // sphere. Example: x = y = 1 gives √3 ≈ 1.732 and the point (115.47, 115.47,
                // -115.47).
                double sq = Math.sqrt(x * x + y * y + 1);
                double px_x_1 = radius / sq * x;
                double py_y_1 = radius / sq * y;
                double px_z_1 = radius / sq * (-1);

                // Corner (i, j) is stored at (i · 2 + j) · 4; the factor 2 equals height + 1 only
                // while height is 1, and with a taller grid rows would overlap.
                curve_canvas_vertex[(i * 2 + j) * 4 + 0] = (float) px_x_1;
                curve_canvas_vertex[(i * 2 + j) * 4 + 1] = (float) py_y_1;
                curve_canvas_vertex[(i * 2 + j) * 4 + 2] = (float) px_z_1;
                curve_canvas_vertex[(i * 2 + j) * 4 + 3] = 1.0f;

                float temp_x = (float) i / width;
                float temp_y = (float) j / height;

                // u = 1 - i/width and v = 1 - j/height, so x = -1 maps to u = 1 and y = -1 to v =
                // 1.
                curve_canvas_texture[(i * 2 + j) * 2 + 0] = 1 - temp_x;
                curve_canvas_texture[(i * 2 + j) * 2 + 1] = 1 - temp_y;
                curve_canvas_texture[(i * 2 + j) * 2 + 2] = 0;
                curve_canvas_texture[(i * 2 + j) * 2 + 3] = 1;

                // _l packs u into 0.5 down to 0 and _r into 1 down to 0.5, with v as in the
                // full-frame set. Example: i = 1 gives 0 for _l and 0.5 for _r.
                curve_canvas_texture_l[(i * 2 + j) * 2 + 0] = 0.5f - temp_x / 2;
                curve_canvas_texture_l[(i * 2 + j) * 2 + 1] = 1 - temp_y;
                curve_canvas_texture_l[(i * 2 + j) * 2 + 2] = 0;
                curve_canvas_texture_l[(i * 2 + j) * 2 + 3] = 1;

                curve_canvas_texture_r[(i * 2 + j) * 2 + 0] = 1 - temp_x / 2;
                curve_canvas_texture_r[(i * 2 + j) * 2 + 1] = 1 - temp_y;
                curve_canvas_texture_r[(i * 2 + j) * 2 + 2] = 0;
                curve_canvas_texture_r[(i * 2 + j) * 2 + 3] = 1;
            }
        }

        int vertex_i = 0;
        int texture_i = 0;
        int texture_l_i = 0;
        int texture_r_i = 0;

        // Each cell becomes two triangles in the order (i+1, j), (i, j+1), (i, j) and (i+1, j+1),
        // (i, j+1), (i+1, j), sharing the (i+1, j)–(i, j+1) diagonal; positions and texture
        // coordinates are written in step so vertex n matches coordinate n.
        for (i = 0; i < width; i++) {
            for (j = 0; j < height; j++) {

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 3];

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + j) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + j) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + j) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + j) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + j) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + j) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + j) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + j) * 2 + 3];

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + (j + 1)) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + (j + 1)) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + (j + 1)) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + (j + 1)) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + (j + 1)) * 2 + 3];

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[(i * 2 + (j + 1)) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 0];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 1];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 2];
                curve_canvas_vertex_final[vertex_i++] = curve_canvas_vertex[((i + 1) * 2 + j) * 4 + 3];

                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_final[texture_i++] = curve_canvas_texture[((i + 1) * 2 + j) * 2 + 3];
            }
        }

        // The half-frame sets follow exactly the corner order of the loop above, so they pair with
        // curve_canvas_vBuffer vertex by vertex.
        for (i = 0; i < width; i++) {
            for (j = 0; j < height; j++) {

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 3];

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + j) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + j) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + j) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + j) * 2 + 3];

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_l_final[texture_l_i++] = curve_canvas_texture_l[((i + 1) * 2 + j) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + j) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + j) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + j) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + j) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[(i * 2 + (j + 1)) * 2 + 3];

                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 0];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 1];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 2];
                curve_canvas_texture_r_final[texture_r_i++] = curve_canvas_texture_r[((i + 1) * 2 + j) * 2 + 3];
            }
        }

        // Copies the finished arrays into direct, native-order buffers and rewinds them, the form
        // the GL calls accept for client data.
        ByteBuffer curveVertexBytes = ByteBuffer.allocateDirect(curve_canvas_vertex_final.length * 2 * 4);
        curveVertexBytes.order(ByteOrder.nativeOrder());
        curve_canvas_vBuffer = curveVertexBytes.asFloatBuffer();

        ByteBuffer curveTextureBytes = ByteBuffer.allocateDirect(curve_canvas_texture_final.length * 2 * 4);
        curveTextureBytes.order(ByteOrder.nativeOrder());
        curve_canvas_tBuffer = curveTextureBytes.asFloatBuffer();

        ByteBuffer curveTextureLeftBytes = ByteBuffer.allocateDirect(curve_canvas_texture_final.length * 2 * 4);
        curveTextureLeftBytes.order(ByteOrder.nativeOrder());
        curve_canvas_tBuffer_l = curveTextureLeftBytes.asFloatBuffer();

        ByteBuffer curveTextureRightBytes = ByteBuffer.allocateDirect(curve_canvas_texture_final.length * 2 * 4);
        curveTextureRightBytes.order(ByteOrder.nativeOrder());
        curve_canvas_tBuffer_r = curveTextureRightBytes.asFloatBuffer();

        curve_canvas_vBuffer.position(0);
        curve_canvas_tBuffer.position(0);
        curve_canvas_tBuffer_l.position(0);
        curve_canvas_tBuffer_r.position(0);


        curve_canvas_vBuffer.put(curve_canvas_vertex_final, 0, curve_canvas_vertex_final.length);
        curve_canvas_tBuffer.put(curve_canvas_texture_final, 0, curve_canvas_texture_final.length);
        curve_canvas_tBuffer_l.put(curve_canvas_texture_l_final, 0, curve_canvas_texture_l_final.length);
        curve_canvas_tBuffer_r.put(curve_canvas_texture_r_final, 0, curve_canvas_texture_r_final.length);

        curve_canvas_vBuffer.position(0);
        curve_canvas_tBuffer.position(0);
        curve_canvas_tBuffer_l.position(0);
        curve_canvas_tBuffer_r.position(0);
    }


    private int tBufferHandle_canvas;
    private int vBufferHandle_canvas;
    private int vBufferHandle_curve_canvas;
    private int tBufferHandle_curve_canvas;
    private int tBufferHandle_curve_canvas_1;
    private int tBufferHandle_curve_canvas_2;
    private int tBufferHandle_3dcanvas_1;
    private int tBufferHandle_3dcanvas_2;
    private int tBufferHandle_3dcanvas_u;
    private int tBufferHandle_3dcanvas_d;

    /**
     * Uploads the six de-indexed sphere buffers into the names from glGenBuffers, in the fixed
     * slots draw relies on. Each glBufferData copies the data into GL-owned storage, and
     * GL_STATIC_DRAW hints it will not change. The byte count, capacity · 2, matches the dotNumber
     * · 16 bytes createSphereMesh wrote.
     */
    private void bindBuffer() {

        vBufferHandle_pano = gpuBuffer[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_pano);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_vBuffer.capacity() * 2, final_sphere_vBuffer, GLES20.GL_STATIC_DRAW);

        tBufferHandle_pano = gpuBuffer[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_tBuffer_pano.capacity() * 2, final_sphere_tBuffer_pano, GLES20.GL_STATIC_DRAW);

        tBufferHandle_pano3d_1 = gpuBuffer[2];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_1);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_tBuffer_pano3d_1.capacity() * 2, final_sphere_tBuffer_pano3d_1, GLES20.GL_STATIC_DRAW);

        tBufferHandle_pano3d_2 = gpuBuffer[3];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_2);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_tBuffer_pano3d_2.capacity() * 2, final_sphere_tBuffer_pano3d_2, GLES20.GL_STATIC_DRAW);

        tBufferHandle_pano3d_180_left = gpuBuffer[4];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_180_left);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_tBuffer_pano3d_180_left.capacity() * 2, final_sphere_tBuffer_pano3d_180_left, GLES20.GL_STATIC_DRAW);

        tBufferHandle_pano3d_180_right = gpuBuffer[5];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_180_right);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, final_sphere_tBuffer_pano3d_180_right.capacity() * 2, final_sphere_tBuffer_pano3d_180_right, GLES20.GL_STATIC_DRAW);

        // One check after all six uploads: a failure is only logged, not thrown, and the log does
        // not tell which upload caused it.
        checkGlError("bindBuffer");

    }

    /**
     * Only stores the name; no GL call happens until draw, so this works without a current
     * context.
     */
    public void bindTexture(int texture) {
        this.texture = texture;
    }

    /**
     * Stored for draw, which sends it to the program as a float uniform on each call.
     */
    public void setXRatio(float xRatio) {
        this.xRatio = xRatio;
    }

    /**
     * Must be SHADER_MAP_WORLD, SHADER_OES_WORLD or SHADER_MAP_WORLD_LR_180, since draw indexes
     * program with it; any other value throws ArrayIndexOutOfBoundsException there. It also
     * decides the texture target, so it must agree with the texture given to bindTexture.
     */
    public void setShaderType(int type) {
        this.shaderType = type;
    }

    /**
     * NORMAL_MODE and LR3D_180_MODE use the full-frame coordinates for any eye; UD3D_360_MODE sets
     * coordinates only for typeEye 1 and 2.
     */
    public void setDrawMode(int mode) {
        this.drawMode = mode;
    }

    /**
     * Resets the matrix; call it before building each frame's product with pushMat, because
     * pushMat always combines with what is already stored.
     */
    public void loadIdentityMat() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Combines m with the matrix built so far; nothing here resets mvpMatrix, so the result
     * depends on every push since the last loadIdentityMat.
     */
    public void pushMat(float[] m) {
        Matrix.multiplyMM(mvpMatrix, 0, m, 0, mvpMatrix, 0);
    }

    /**
     * Returns the live array, not a copy, and leaves the matrix in place; changes the caller makes
     * to it reach the next draw.
     */
    public float[] popMat() {
        return mvpMatrix;
    }

    /**
     * Renders the whole sphere once for one eye. typeEye chooses the top or bottom half-frame in
     * UD3D_360_MODE (1 or 2) and becomes uLeftRight in the LR 180 program (1 blanks u above 0.5,
     * other values u below 0.5). It binds program, texture and buffers, sets the matrix, draws
     * 23436 vertices as triangles, then unbinds the array buffer and disables both attribute
     * arrays. init must have run with the current GL context.
     */
    public void draw(int typeEye) {
        GLES20.glUseProgram(program[shaderType]);
        // Looked up by name on every call because program[shaderType] may differ from the previous
        // call's program.
        positionHandle = GLES20.glGetAttribLocation(program[shaderType], "aPosition");
        mvpHandle = GLES20.glGetUniformLocation(program[shaderType], "uMVP");
        textureHandle = GLES20.glGetUniformLocation(program[shaderType], "texture");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program[shaderType], "aTexCoordinate");

        xRatioHandle = GLES20.glGetUniformLocation(program[shaderType], "uXRatio");
        GLES20.glUniform1f(xRatioHandle, xRatio);
        // Both attribute arrays are enabled for this draw only and disabled again at the end, so
        // other drawing code does not inherit them.
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

        // Unit 0 is activated and the sampler pointed at it. The bound target must match the
        // program's sampler type: 2D for SHADER_MAP_WORLD and SHADER_MAP_WORLD_LR_180,
        // external OES for SHADER_OES_WORLD.
        if (shaderType == SHADER_MAP_WORLD) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureHandle, 0);
        }

        if (SHADER_OES_WORLD == shaderType) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(textureHandle, 0);
        }
        // left right 180 3d
        if (SHADER_MAP_WORLD_LR_180 == shaderType) {
            // typeEye goes in unchanged. Example: typeEye 1 keeps ring vertices with u ≤ 0.5, ring
            // indices 32 to 63 since 1 - 32/63 ≈ 0.49, and blacks out the rest.
            lrHandle = GLES20.glGetUniformLocation(program[shaderType], "uLeftRight");
            GLES20.glUniform1i(lrHandle, typeEye);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureHandle, 0);
        }

        // Top-bottom stereo: positions are shared and only the coordinate buffer changes, eye 1
        // reading v 0 to 0.5 and eye 2 v 0.5 to 1; any other typeEye sets no pointers in this
        // mode.
        if (UD3D_360_MODE == drawMode) {
            if (1 == typeEye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_pano);
                // With a buffer bound, the last argument is a byte offset into it, so 0 is the
                // first vertex; four floats per vertex with stride 0 means tightly packed 16-byte
                // vertices.
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_1);
                // The coordinate buffer also holds four floats per vertex; the vec2 attribute in
                // the shaders takes only the first two.
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            } else if (2 == typeEye) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_pano);//所有点的顶点
                GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano3d_2);
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            }
        }

        // NORMAL_MODE: full-texture coordinates, the same for both eyes. LR3D_180_MODE uses them
        // too; its shader (SHADER_MAP_WORLD_LR_180) hides the half of u that the eye does not see.
        if (drawMode == NORMAL_MODE || drawMode == LR3D_180_MODE) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vBufferHandle_pano);//所有点的顶点
            GLES20.glVertexAttribPointer(positionHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tBufferHandle_pano);
            GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
        }

        // Uploads the matrix as it stands now, so pushMat calls after this draw affect only the
        // next one; transpose must be false in OpenGL ES 2.0.
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // 23436 vertices, 7812 triangles, read in order from the bound buffers.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, dotNumber);

        //dispose all link point
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Disabling keeps these attribute slots from feeding stale sphere data into later draws
        // that do not set them.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        // A GL error from any call in this draw is logged once here, and drawing goes on.
        checkGlError("draw_pano");
    }

    /**
     * Reads one error flag with glGetError, which also clears it, and logs its numeric code with
     * the label; it never throws, so callers carry on after a failure.
     */
    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.d(TAG, "checkGlError op " + op + " error " + error);
        }
    }
}
