/*
 * Publishes fixed int arrays of ids, ATTRS_1 to ATTRS_130, and a long run of int constants from 0
 * to 64 meant as positions inside such arrays. Nothing here links a given index constant to a
 * given array, so each caller has to pair them. The index constants have literal values. The
 * arrays are built once, in the static initializer at the bottom of the class, in field order. An
 * index is meaningful only against the array it was taken from, because an id shared by several
 * arrays sits at a different position in each.
 */
package app.ui.attrs;

/**
 * Styleable attribute sets (raw attribute ids) and the indices into them.
 */
public final class StyleableAttrs {

    /**
     * Filled by the static initializer with 29 ids, so its valid positions run from 0 to 28.
     * Position 18 yields 2130969129 and position 12 yields 2130968980. Its first two ids,
     * 2130968654 and 2130968663, also open ATTRS_5, so positions 0 and 1 agree in both arrays
     * while every later position differs.
     */
    public static final int[] ATTRS_1;
    /**
     * Like every ATTRS_ field, this is a blank final, so Java allows exactly one assignment, made
     * in the static initializer. Code in another class that reads the field triggers that
     * initializer first, so such readers see the built array rather than null.
     */
    public static final int[] ATTRS_2;
    /**
     * final fixes only which array object the field names; the elements stay writable. One array
     * object is shared by every reader of the field, so a write through any reference is seen by
     * all of them.
     */
    public static final int[] ATTRS_3;
    /**
     * Refers to a zero-length array rather than null. Reading its length gives 0 and a loop over
     * it runs no times, but indexing it at any position, 0 included, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_4;
    public static final int[] ATTRS_5;
    public static final int[] ATTRS_6;
    public static final int[] ATTRS_7;
    /**
     * Holds the same six ids in the same order as ATTRS_111, yet the two are separate array
     * objects, so == between them is false while Arrays.equals is true.
     */
    public static final int[] ATTRS_8;
    public static final int[] ATTRS_9;
    public static final int[] ATTRS_10;
    public static final int[] ATTRS_11;
    public static final int[] ATTRS_12;
    public static final int[] ATTRS_13;
    public static final int[] ATTRS_14;
    public static final int[] ATTRS_15;
    public static final int[] ATTRS_16;
    public static final int[] ATTRS_17;
    public static final int[] ATTRS_18;
    public static final int[] ATTRS_19;
    public static final int[] ATTRS_20;
    public static final int[] ATTRS_21;
    public static final int[] ATTRS_22;
    public static final int[] ATTRS_23;
    public static final int[] ATTRS_24;
    public static final int[] ATTRS_25;
    public static final int[] ATTRS_26;
    public static final int[] ATTRS_27;
    public static final int[] ATTRS_28;
    public static final int[] ATTRS_29;
    public static final int[] ATTRS_30;
    public static final int[] ATTRS_31;
    public static final int[] ATTRS_32;
    public static final int[] ATTRS_33;
    public static final int[] ATTRS_34;
    public static final int[] ATTRS_35;
    public static final int[] ATTRS_36;
    public static final int[] ATTRS_37;
    public static final int[] ATTRS_38;
    public static final int[] ATTRS_39;
    public static final int[] ATTRS_40;
    public static final int[] ATTRS_41;
    public static final int[] ATTRS_42;
    public static final int[] ATTRS_43;
    public static final int[] ATTRS_44;
    public static final int[] ATTRS_45;
    public static final int[] ATTRS_46;
    public static final int[] ATTRS_47;
    public static final int[] ATTRS_48;
    public static final int[] ATTRS_49;
    public static final int[] ATTRS_50;
    public static final int[] ATTRS_51;
    public static final int[] ATTRS_52;
    public static final int[] ATTRS_53;
    public static final int[] ATTRS_54;
    public static final int[] ATTRS_55;
    public static final int[] ATTRS_56;
    public static final int[] ATTRS_57;
    public static final int[] ATTRS_58;
    public static final int[] ATTRS_59;
    public static final int[] ATTRS_60;
    public static final int[] ATTRS_61;
    public static final int[] ATTRS_62;
    public static final int[] ATTRS_63;
    public static final int[] ATTRS_64;
    public static final int[] ATTRS_65;
    public static final int[] ATTRS_66;
    public static final int[] ATTRS_67;
    public static final int[] ATTRS_68;
    public static final int[] ATTRS_69;
    public static final int[] ATTRS_70;
    public static final int[] ATTRS_71;
    public static final int[] ATTRS_72;
    /**
     * ATTRS_73 and ATTRS_74 hold identical two-id contents as two distinct objects; ATTRS_115
     * holds only their second id, 2130969697. In ATTRS_115 that id sits at position 0, and in
     * ATTRS_73 or ATTRS_74 at position 1.
     */
    public static final int[] ATTRS_73;
    public static final int[] ATTRS_74;
    public static final int[] ATTRS_75;
    public static final int[] ATTRS_76;
    public static final int[] ATTRS_77;
    public static final int[] ATTRS_78;
    public static final int[] ATTRS_79;
    public static final int[] ATTRS_80;
    public static final int[] ATTRS_81;
    public static final int[] ATTRS_82;
    public static final int[] ATTRS_83;
    public static final int[] ATTRS_84;
    public static final int[] ATTRS_85;
    public static final int[] ATTRS_86;
    public static final int[] ATTRS_87;
    public static final int[] ATTRS_88;
    public static final int[] ATTRS_89;
    public static final int[] ATTRS_90;
    public static final int[] ATTRS_91;
    public static final int[] ATTRS_92;
    public static final int[] ATTRS_93;
    public static final int[] ATTRS_94;
    public static final int[] ATTRS_95;
    public static final int[] ATTRS_96;
    public static final int[] ATTRS_97;
    public static final int[] ATTRS_98;
    public static final int[] ATTRS_99;
    public static final int[] ATTRS_100;
    public static final int[] ATTRS_101;
    public static final int[] ATTRS_102;
    public static final int[] ATTRS_103;
    public static final int[] ATTRS_104;
    public static final int[] ATTRS_105;
    public static final int[] ATTRS_106;
    public static final int[] ATTRS_107;
    public static final int[] ATTRS_108;
    public static final int[] ATTRS_109;
    public static final int[] ATTRS_110;
    public static final int[] ATTRS_111;
    public static final int[] ATTRS_112;
    public static final int[] ATTRS_113;
    public static final int[] ATTRS_114;
    public static final int[] ATTRS_115;
    public static final int[] ATTRS_116;
    public static final int[] ATTRS_117;
    public static final int[] ATTRS_118;
    public static final int[] ATTRS_119;
    public static final int[] ATTRS_120;
    public static final int[] ATTRS_121;
    public static final int[] ATTRS_122;
    public static final int[] ATTRS_123;
    public static final int[] ATTRS_124;
    public static final int[] ATTRS_125;
    public static final int[] ATTRS_126;
    public static final int[] ATTRS_127;
    public static final int[] ATTRS_128;
    public static final int[] ATTRS_129;
    public static final int[] ATTRS_130;
    /**
     * These index fields are compile-time constants, so Java copies their values into any class
     * that reads them. Changing a value here reaches such callers only once they are recompiled
     * too.
     */
    public static final int ATTR_INDEX_1 = 18;
    /**
     * The constants are declared in string order of their numeric suffix, not in numeric order: 1,
     * 10, 100 to 109, 11, 110 and so on. ATTR_INDEX_2 therefore comes right after ATTR_INDEX_199,
     * so look a constant up by its full name rather than by where it should fall in a count.
     */
    public static final int ATTR_INDEX_10 = 21;
    /**
     * An index is usable only against an array longer than the index. For example, 16 works on
     * ATTRS_1 (29 ids) and selects 2130969111, but it throws on ATTRS_5, which holds 6 ids.
     */
    public static final int ATTR_INDEX_100 = 16;
    public static final int ATTR_INDEX_101 = 5;
    public static final int ATTR_INDEX_102 = 35;
    public static final int ATTR_INDEX_103 = 2;
    public static final int ATTR_INDEX_104 = 34;
    public static final int ATTR_INDEX_105 = 18;
    public static final int ATTR_INDEX_106 = 19;
    public static final int ATTR_INDEX_107 = 6;
    /**
     * Many constants share a value. ATTR_INDEX_108, ATTR_INDEX_126 and ATTR_INDEX_143 are all 0,
     * so a value alone does not say which array or which id it goes with.
     */
    public static final int ATTR_INDEX_108 = 0;
    public static final int ATTR_INDEX_109 = 36;
    public static final int ATTR_INDEX_11 = 20;
    public static final int ATTR_INDEX_110 = 3;
    public static final int ATTR_INDEX_111 = 35;
    public static final int ATTR_INDEX_112 = 19;
    public static final int ATTR_INDEX_113 = 20;
    public static final int ATTR_INDEX_114 = 7;
    public static final int ATTR_INDEX_115 = 1;
    public static final int ATTR_INDEX_116 = 37;
    public static final int ATTR_INDEX_117 = 4;
    public static final int ATTR_INDEX_118 = 36;
    public static final int ATTR_INDEX_119 = 20;
    public static final int ATTR_INDEX_12 = 3;
    public static final int ATTR_INDEX_120 = 8;
    public static final int ATTR_INDEX_121 = 2;
    public static final int ATTR_INDEX_122 = 38;
    public static final int ATTR_INDEX_123 = 5;
    public static final int ATTR_INDEX_124 = 37;
    public static final int ATTR_INDEX_125 = 23;
    public static final int ATTR_INDEX_126 = 0;
    public static final int ATTR_INDEX_127 = 9;
    public static final int ATTR_INDEX_128 = 3;
    public static final int ATTR_INDEX_129 = 39;
    public static final int ATTR_INDEX_13 = 1;
    public static final int ATTR_INDEX_130 = 6;
    public static final int ATTR_INDEX_131 = 39;
    public static final int ATTR_INDEX_132 = 24;
    public static final int ATTR_INDEX_133 = 1;
    public static final int ATTR_INDEX_134 = 4;
    public static final int ATTR_INDEX_135 = 40;
    public static final int ATTR_INDEX_136 = 7;
    public static final int ATTR_INDEX_137 = 40;
    public static final int ATTR_INDEX_138 = 2;
    public static final int ATTR_INDEX_139 = 5;
    public static final int ATTR_INDEX_14 = 13;
    public static final int ATTR_INDEX_140 = 41;
    public static final int ATTR_INDEX_141 = 8;
    public static final int ATTR_INDEX_142 = 41;
    public static final int ATTR_INDEX_143 = 0;
    public static final int ATTR_INDEX_144 = 6;
    public static final int ATTR_INDEX_145 = 42;
    public static final int ATTR_INDEX_146 = 9;
    public static final int ATTR_INDEX_147 = 1;
    public static final int ATTR_INDEX_148 = 7;
    public static final int ATTR_INDEX_149 = 43;
    public static final int ATTR_INDEX_15 = 22;
    public static final int ATTR_INDEX_150 = 10;
    public static final int ATTR_INDEX_151 = 0;
    public static final int ATTR_INDEX_152 = 0;
    public static final int ATTR_INDEX_153 = 2;
    public static final int ATTR_INDEX_154 = 0;
    public static final int ATTR_INDEX_155 = 8;
    public static final int ATTR_INDEX_156 = 44;
    public static final int ATTR_INDEX_157 = 11;
    public static final int ATTR_INDEX_158 = 1;
    public static final int ATTR_INDEX_159 = 1;
    public static final int ATTR_INDEX_16 = 0;
    public static final int ATTR_INDEX_160 = 3;
    public static final int ATTR_INDEX_161 = 0;
    public static final int ATTR_INDEX_162 = 1;
    public static final int ATTR_INDEX_163 = 9;
    public static final int ATTR_INDEX_164 = 45;
    public static final int ATTR_INDEX_165 = 12;
    public static final int ATTR_INDEX_166 = 2;
    public static final int ATTR_INDEX_167 = 4;
    public static final int ATTR_INDEX_168 = 1;
    public static final int ATTR_INDEX_169 = 2;
    public static final int ATTR_INDEX_17 = 21;
    public static final int ATTR_INDEX_170 = 10;
    public static final int ATTR_INDEX_171 = 46;
    public static final int ATTR_INDEX_172 = 13;
    public static final int ATTR_INDEX_173 = 3;
    public static final int ATTR_INDEX_174 = 6;
    public static final int ATTR_INDEX_175 = 2;
    public static final int ATTR_INDEX_176 = 3;
    public static final int ATTR_INDEX_177 = 12;
    public static final int ATTR_INDEX_178 = 47;
    public static final int ATTR_INDEX_179 = 14;
    public static final int ATTR_INDEX_18 = 0;
    public static final int ATTR_INDEX_180 = 4;
    public static final int ATTR_INDEX_181 = 7;
    public static final int ATTR_INDEX_182 = 3;
    public static final int ATTR_INDEX_183 = 4;
    public static final int ATTR_INDEX_184 = 14;
    public static final int ATTR_INDEX_185 = 48;
    public static final int ATTR_INDEX_186 = 15;
    public static final int ATTR_INDEX_187 = 5;
    public static final int ATTR_INDEX_188 = 0;
    public static final int ATTR_INDEX_189 = 8;
    public static final int ATTR_INDEX_19 = 4;
    public static final int ATTR_INDEX_190 = 4;
    public static final int ATTR_INDEX_191 = 5;
    public static final int ATTR_INDEX_192 = 49;
    public static final int ATTR_INDEX_193 = 16;
    public static final int ATTR_INDEX_194 = 6;
    public static final int ATTR_INDEX_195 = 1;
    public static final int ATTR_INDEX_196 = 9;
    public static final int ATTR_INDEX_197 = 5;
    public static final int ATTR_INDEX_198 = 6;
    public static final int ATTR_INDEX_199 = 0;
    public static final int ATTR_INDEX_2 = 1;
    public static final int ATTR_INDEX_20 = 2;
    public static final int ATTR_INDEX_200 = 50;
    public static final int ATTR_INDEX_201 = 2;
    public static final int ATTR_INDEX_202 = 6;
    public static final int ATTR_INDEX_203 = 7;
    public static final int ATTR_INDEX_204 = 51;
    public static final int ATTR_INDEX_205 = 0;
    public static final int ATTR_INDEX_206 = 7;
    public static final int ATTR_INDEX_207 = 0;
    public static final int ATTR_INDEX_208 = 52;
    public static final int ATTR_INDEX_209 = 0;
    public static final int ATTR_INDEX_21 = 14;
    public static final int ATTR_INDEX_210 = 1;
    public static final int ATTR_INDEX_211 = 8;
    public static final int ATTR_INDEX_212 = 1;
    public static final int ATTR_INDEX_213 = 53;
    public static final int ATTR_INDEX_214 = 0;
    public static final int ATTR_INDEX_215 = 1;
    public static final int ATTR_INDEX_216 = 2;
    public static final int ATTR_INDEX_217 = 9;
    public static final int ATTR_INDEX_218 = 2;
    public static final int ATTR_INDEX_219 = 54;
    public static final int ATTR_INDEX_22 = 23;
    public static final int ATTR_INDEX_220 = 1;
    public static final int ATTR_INDEX_221 = 3;
    public static final int ATTR_INDEX_222 = 10;
    public static final int ATTR_INDEX_223 = 3;
    public static final int ATTR_INDEX_224 = 57;
    public static final int ATTR_INDEX_225 = 2;
    public static final int ATTR_INDEX_226 = 0;
    public static final int ATTR_INDEX_227 = 4;
    public static final int ATTR_INDEX_228 = 11;
    public static final int ATTR_INDEX_229 = 4;
    public static final int ATTR_INDEX_23 = 1;
    public static final int ATTR_INDEX_230 = 58;
    public static final int ATTR_INDEX_231 = 0;
    public static final int ATTR_INDEX_232 = 3;
    public static final int ATTR_INDEX_233 = 1;
    public static final int ATTR_INDEX_234 = 5;
    public static final int ATTR_INDEX_235 = 12;
    public static final int ATTR_INDEX_236 = 5;
    public static final int ATTR_INDEX_237 = 59;
    public static final int ATTR_INDEX_238 = 1;
    public static final int ATTR_INDEX_239 = 4;
    public static final int ATTR_INDEX_24 = 22;
    public static final int ATTR_INDEX_240 = 2;
    public static final int ATTR_INDEX_241 = 6;
    public static final int ATTR_INDEX_242 = 13;
    public static final int ATTR_INDEX_243 = 6;
    public static final int ATTR_INDEX_244 = 60;
    public static final int ATTR_INDEX_245 = 2;
    public static final int ATTR_INDEX_246 = 5;
    public static final int ATTR_INDEX_247 = 7;
    public static final int ATTR_INDEX_248 = 14;
    public static final int ATTR_INDEX_249 = 7;
    public static final int ATTR_INDEX_25 = 1;
    public static final int ATTR_INDEX_250 = 61;
    public static final int ATTR_INDEX_251 = 3;
    public static final int ATTR_INDEX_252 = 6;
    public static final int ATTR_INDEX_253 = 8;
    public static final int ATTR_INDEX_254 = 15;
    public static final int ATTR_INDEX_255 = 8;
    public static final int ATTR_INDEX_256 = 62;
    public static final int ATTR_INDEX_257 = 4;
    public static final int ATTR_INDEX_258 = 7;
    public static final int ATTR_INDEX_259 = 0;
    public static final int ATTR_INDEX_26 = 5;
    public static final int ATTR_INDEX_260 = 9;
    public static final int ATTR_INDEX_261 = 16;
    public static final int ATTR_INDEX_262 = 0;
    public static final int ATTR_INDEX_263 = 9;
    public static final int ATTR_INDEX_264 = 63;
    public static final int ATTR_INDEX_265 = 5;
    public static final int ATTR_INDEX_266 = 8;
    public static final int ATTR_INDEX_267 = 1;
    public static final int ATTR_INDEX_268 = 17;
    public static final int ATTR_INDEX_269 = 1;
    public static final int ATTR_INDEX_27 = 15;
    public static final int ATTR_INDEX_270 = 10;
    /**
     * 64 is the largest value among the index constants and is in range only for an array of at
     * least 65 ids, such as the long ATTRS_18. Applied to ATTRS_1 (29 ids) or ATTRS_130 (3 ids),
     * it throws.
     */
    public static final int ATTR_INDEX_271 = 64;
    public static final int ATTR_INDEX_272 = 6;
    public static final int ATTR_INDEX_273 = 9;
    public static final int ATTR_INDEX_274 = 18;
    public static final int ATTR_INDEX_275 = 2;
    public static final int ATTR_INDEX_276 = 11;
    public static final int ATTR_INDEX_277 = 7;
    public static final int ATTR_INDEX_278 = 10;
    public static final int ATTR_INDEX_279 = 0;
    public static final int ATTR_INDEX_28 = 24;
    public static final int ATTR_INDEX_280 = 19;
    public static final int ATTR_INDEX_281 = 3;
    public static final int ATTR_INDEX_282 = 12;
    public static final int ATTR_INDEX_283 = 0;
    public static final int ATTR_INDEX_284 = 11;
    public static final int ATTR_INDEX_285 = 1;
    public static final int ATTR_INDEX_286 = 20;
    public static final int ATTR_INDEX_287 = 4;
    public static final int ATTR_INDEX_288 = 13;
    public static final int ATTR_INDEX_289 = 1;
    public static final int ATTR_INDEX_29 = 2;
    public static final int ATTR_INDEX_290 = 12;
    public static final int ATTR_INDEX_291 = 5;
    public static final int ATTR_INDEX_292 = 14;
    public static final int ATTR_INDEX_293 = 2;
    public static final int ATTR_INDEX_294 = 0;
    public static final int ATTR_INDEX_295 = 13;
    public static final int ATTR_INDEX_296 = 0;
    public static final int ATTR_INDEX_297 = 6;
    public static final int ATTR_INDEX_298 = 15;
    public static final int ATTR_INDEX_299 = 1;
    public static final int ATTR_INDEX_3 = 0;
    public static final int ATTR_INDEX_30 = 23;
    public static final int ATTR_INDEX_300 = 14;
    public static final int ATTR_INDEX_301 = 1;
    public static final int ATTR_INDEX_302 = 7;
    public static final int ATTR_INDEX_303 = 16;
    public static final int ATTR_INDEX_304 = 15;
    public static final int ATTR_INDEX_305 = 0;
    public static final int ATTR_INDEX_306 = 8;
    public static final int ATTR_INDEX_307 = 17;
    public static final int ATTR_INDEX_308 = 16;
    public static final int ATTR_INDEX_309 = 0;
    public static final int ATTR_INDEX_31 = 6;
    public static final int ATTR_INDEX_310 = 9;
    public static final int ATTR_INDEX_311 = 18;
    public static final int ATTR_INDEX_312 = 17;
    public static final int ATTR_INDEX_313 = 0;
    public static final int ATTR_INDEX_314 = 1;
    public static final int ATTR_INDEX_315 = 10;
    public static final int ATTR_INDEX_316 = 19;
    public static final int ATTR_INDEX_32 = 0;
    public static final int ATTR_INDEX_33 = 0;
    public static final int ATTR_INDEX_34 = 16;
    public static final int ATTR_INDEX_35 = 25;
    public static final int ATTR_INDEX_36 = 3;
    public static final int ATTR_INDEX_37 = 24;
    public static final int ATTR_INDEX_38 = 0;
    public static final int ATTR_INDEX_39 = 7;
    public static final int ATTR_INDEX_4 = 11;
    public static final int ATTR_INDEX_40 = 1;
    public static final int ATTR_INDEX_41 = 17;
    public static final int ATTR_INDEX_42 = 26;
    public static final int ATTR_INDEX_43 = 4;
    public static final int ATTR_INDEX_44 = 25;
    public static final int ATTR_INDEX_45 = 1;
    public static final int ATTR_INDEX_46 = 8;
    public static final int ATTR_INDEX_47 = 2;
    public static final int ATTR_INDEX_48 = 0;
    public static final int ATTR_INDEX_49 = 18;
    public static final int ATTR_INDEX_5 = 20;
    public static final int ATTR_INDEX_50 = 27;
    public static final int ATTR_INDEX_51 = 5;
    public static final int ATTR_INDEX_52 = 26;
    public static final int ATTR_INDEX_53 = 2;
    public static final int ATTR_INDEX_54 = 9;
    public static final int ATTR_INDEX_55 = 19;
    public static final int ATTR_INDEX_56 = 28;
    public static final int ATTR_INDEX_57 = 6;
    public static final int ATTR_INDEX_58 = 27;
    public static final int ATTR_INDEX_59 = 3;
    public static final int ATTR_INDEX_6 = 19;
    public static final int ATTR_INDEX_60 = 10;
    public static final int ATTR_INDEX_61 = 20;
    public static final int ATTR_INDEX_62 = 29;
    public static final int ATTR_INDEX_63 = 28;
    public static final int ATTR_INDEX_64 = 4;
    public static final int ATTR_INDEX_65 = 11;
    public static final int ATTR_INDEX_66 = 0;
    public static final int ATTR_INDEX_67 = 0;
    public static final int ATTR_INDEX_68 = 21;
    public static final int ATTR_INDEX_69 = 30;
    public static final int ATTR_INDEX_7 = 2;
    public static final int ATTR_INDEX_70 = 29;
    public static final int ATTR_INDEX_71 = 5;
    public static final int ATTR_INDEX_72 = 12;
    public static final int ATTR_INDEX_73 = 1;
    public static final int ATTR_INDEX_74 = 1;
    public static final int ATTR_INDEX_75 = 22;
    public static final int ATTR_INDEX_76 = 31;
    public static final int ATTR_INDEX_77 = 30;
    public static final int ATTR_INDEX_78 = 6;
    public static final int ATTR_INDEX_79 = 13;
    public static final int ATTR_INDEX_8 = 0;
    public static final int ATTR_INDEX_80 = 2;
    public static final int ATTR_INDEX_81 = 2;
    public static final int ATTR_INDEX_82 = 23;
    public static final int ATTR_INDEX_83 = 32;
    public static final int ATTR_INDEX_84 = 31;
    public static final int ATTR_INDEX_85 = 7;
    public static final int ATTR_INDEX_86 = 14;
    public static final int ATTR_INDEX_87 = 3;
    public static final int ATTR_INDEX_88 = 24;
    public static final int ATTR_INDEX_89 = 33;
    public static final int ATTR_INDEX_9 = 12;
    public static final int ATTR_INDEX_90 = 0;
    public static final int ATTR_INDEX_91 = 32;
    public static final int ATTR_INDEX_92 = 16;
    public static final int ATTR_INDEX_93 = 15;
    public static final int ATTR_INDEX_94 = 4;
    public static final int ATTR_INDEX_95 = 25;
    public static final int ATTR_INDEX_96 = 34;
    public static final int ATTR_INDEX_97 = 1;
    public static final int ATTR_INDEX_98 = 33;
    /**
     * Last in declaration order because its suffix sorts last as a string. ATTR_INDEX_316, the
     * highest suffix, sits earlier, after ATTR_INDEX_315.
     */
    public static final int ATTR_INDEX_99 = 17;

    static {
        // Runs once, when the class is initialized, and assigns the ATTRS_ fields in numeric
        // order. The ids in each array are listed in increasing order. An index means a position,
        // so inserting or removing an id shifts every later position in that array. The same id
        // also moves between arrays: 2130968980 is at position 12 here, at 3 in ATTRS_11 and at 1
        // in ATTRS_21.
        ATTRS_1 = new int[]{2130968654, 2130968663, 2130968664, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825,
                2130968826, 2130968887, 2130968912, 2130968913, 2130968980, 2130969097, 2130969104, 2130969110,
                2130969111, 2130969114, 2130969129, 2130969149, 2130969265, 2130969350, 2130969402, 2130969419,
                2130969420, 2130969541, 2130969545, 2130969642, 2130969654};
        // A single id, so only position 0 is valid. The same id also heads ATTRS_40 and ATTRS_62,
        // where it is likewise at position 0.
        ATTRS_2 = new int[]{16842931};
        // Another one-id array; its only id, 16843071, is also at position 0 in ATTRS_25 but at
        // position 11 in ATTRS_35.
        ATTRS_3 = new int[]{16843071};
        // new int[0] creates a real empty array, not null, so callers need no null check before
        // reading its length.
        ATTRS_4 = new int[0];
        // Six ids, all of which also appear in ATTRS_1 but mostly at other positions. For example,
        // 2130969545 is at position 4 here and at position 26 in ATTRS_1, and 2130969654 is at 5
        // here and at 28 there.
        ATTRS_5 = new int[]{2130968654, 2130968663, 2130968772, 2130969097, 2130969545, 2130969654};
        ATTRS_6 = new int[]{2130969004, 2130969135};
        // Eight ids, so positions 0 to 7. It begins with one smaller id, 16842994, followed by
        // seven larger ones, and that order keeps the increasing sequence.
        ATTRS_7 = new int[]{16842994, 2130968710, 2130968711, 2130969253, 2130969254, 2130969346, 2130969498, 2130969500};
        // Same contents as ATTRS_111, position for position, so an index valid here selects the
        // same id there. Position 5 gives 16843533 in both.
        ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_9 = new int[]{16842960, 16843161};
        // Shares 16843161 with ATTRS_9, where it is at position 1, and with ATTRS_112, where it is
        // at 0, while here it is at 0 again. The same id therefore needs a different index in
        // ATTRS_9.
        ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
        // Eight ids. 2130968980 is at position 3 here, one of the cases where an id shared with
        // ATTRS_1 has moved.
        ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130968980, 2130969005, 2130969243, 2130969244, 2130969535};
        ATTRS_12 = new int[]{2130969529, 2130969530, 2130969532, 2130969533};
        ATTRS_13 = new int[]{2130969241, 2130969242};
        ATTRS_14 = new int[]{16843033, 2130969520, 2130969640, 2130969641};
        ATTRS_15 = new int[]{16843074, 2130969636, 2130969637, 2130969638};
        // Seven ids, so the highest valid position is 6, which holds 16843667.
        ATTRS_16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // 21 ids, so positions run from 0 to 20. The four ids 2130969076, 2130969085, 2130969592
        // and 2130969620 also close ATTRS_118. There 2130969592 and 2130969620 sit at 14 and 15,
        // while here they sit at 19 and 20.
        ATTRS_17 = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968926, 2130968927,
                2130968928, 2130968929, 2130968931, 2130968932, 2130968933, 2130968934, 2130969054, 2130969076,
                2130969085, 2130969177, 2130969246, 2130969592, 2130969620};
        // By far the longest array here and one of the few long enough for the highest index
        // values, up to 64. Its ids form long consecutive runs, starting with 2130968576 at
        // position 2, so an insertion anywhere in a run shifts every position after it.
        ATTRS_18 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
                2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
                2130968607, 2130968608, 2130968612, 2130968617, 2130968618, 2130968619, 2130968620, 2130968647,
                2130968686, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968713, 2130968714,
                2130968727, 2130968736, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796,
                2130968797, 2130968804, 2130968805, 2130968812, 2130968836, 2130968902, 2130968907, 2130968908,
                2130968915, 2130968917, 2130968936, 2130968937, 2130968957, 2130968958, 2130968960, 2130969110,
                2130969127, 2130969249, 2130969250, 2130969251, 2130969252, 2130969255, 2130969256, 2130969257,
                2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969378, 2130969379,
                2130969380, 2130969401, 2130969403, 2130969453, 2130969455, 2130969456, 2130969457, 2130969474,
                2130969477, 2130969479, 2130969480, 2130969517, 2130969518, 2130969557, 2130969603, 2130969605,
                2130969606, 2130969607, 2130969609, 2130969610, 2130969611, 2130969612, 2130969615, 2130969616,
                2130969656, 2130969657, 2130969658, 2130969659, 2130969701, 2130969729, 2130969730, 2130969731,
                2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738};
        ATTRS_19 = new int[]{2130968655, 2130968667, 2130968669, 2130969112, 2130969298, 2130969357, 2130969700};
        ATTRS_20 = new int[]{16843065, 2130969102, 2130969130, 2130969309, 2130969490, 2130969492, 2130969666, 2130969669,
                2130969671};
        ATTRS_21 = new int[]{2130968665, 2130968980, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969105,
                2130969371, 2130969373, 2130969374};
        ATTRS_22 = new int[]{2130969144};
        // 18 ids. Positions 12 to 15 hold exactly the four ids of ATTRS_54, so ATTRS_54[k] equals
        // this array's [k + 12] for k from 0 to 3. Positions 16 and 17 hold the two ids of
        // ATTRS_75.
        ATTRS_23 = new int[]{16843039, 16843840, 2130968665, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
                2130968682, 2130968683, 2130968684, 2130969092, 2130969371, 2130969373, 2130969374, 2130969377,
                2130969483, 2130969486};
        ATTRS_24 = new int[]{2130968624};
        // 13 ids. Among 2130968827 to 2130968833 it skips 2130968829 and 2130968832, which
        // ATTRS_105 includes, so the same ids sit at different positions in the two arrays.
        ATTRS_25 = new int[]{16843071, 16843072, 2130968717, 2130968718, 2130968719, 2130968721, 2130968722, 2130968723,
                2130968827, 2130968828, 2130968830, 2130968831, 2130968833};
        ATTRS_26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968730, 2130968731,
                2130968734, 2130968735, 2130968737, 2130968738, 2130968739, 2130968741, 2130968742, 2130968743,
                2130968744, 2130968745, 2130968746, 2130968747, 2130968752, 2130968753, 2130968754, 2130968756,
                2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968994,
                2130969103, 2130969115, 2130969120, 2130969464, 2130969483, 2130969486, 2130969494, 2130969617,
                2130969621};
        // Shares 2130969481 and 2130969503 with ATTRS_69, where they sit at positions 1 and 2.
        // Here they are at positions 4 and 6.
        ATTRS_27 = new int[]{2130968729, 2130968748, 2130968749, 2130968750, 2130969481, 2130969501, 2130969503};
        ATTRS_28 = new int[]{2130969131, 2130969133, 2130969134};
        ATTRS_29 = new int[]{2130968761, 2130968764};
        ATTRS_30 = new int[]{2130968762, 2130969290, 2130969482};
        ATTRS_31 = new int[]{2130968787, 2130968788, 2130968834, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011,
                2130969012, 2130969013, 2130969016, 2130969087, 2130969301, 2130969469, 2130969471, 2130969536,
                2130969642, 2130969644, 2130969645, 2130969655};
        ATTRS_32 = new int[]{2130969185, 2130969186};
        ATTRS_33 = new int[]{16843173, 16843551, 2130968625};
        ATTRS_34 = new int[]{16843015, 2130968708, 2130968715, 2130968716};
        // Closely matches ATTRS_38 but is not interchangeable with it. Here 16843551 is at
        // position 13, while ATTRS_38 puts 16843189 and 16843190 first and so has it at 15.
        ATTRS_35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968671,
                2130968672, 2130968673, 2130968725, 2130968817, 2130968925, 2130969056, 2130969057, 2130969058,
                2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066,
                2130969067, 2130969068, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969187,
                2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
                2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
                2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
                2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
                2130969237, 2130969334, 2130969335, 2130969386, 2130969394, 2130969675, 2130969677, 2130969720};
        // Shares the long run starting at 2130969187 with ATTRS_35, but its prefix differs. That
        // id is at position 39 here and at 52 in ATTRS_35, so no index carries over between the
        // two.
        ATTRS_36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
                16843071, 16843072, 16843699, 16843700, 16843840, 2130968671, 2130968672, 2130968673, 2130968725,
                2130968814, 2130968817, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
                2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969070,
                2130969071, 2130969072, 2130969073, 2130969074, 2130969179, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
                2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
                2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
                2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
                2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230,
                2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969240};
        ATTRS_37 = new int[]{2130968819, 2130969398};
        // Compared with ATTRS_35, it inserts two ids after position 12 and 2130968901 later on,
        // and it drops the final 2130969720. Positions in the shared run therefore sit three
        // higher than in ATTRS_35: 2130969187 is at 55 here.
        ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968628, 2130968671, 2130968672, 2130968673, 2130968725, 2130968817, 2130968901, 2130968925,
                2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
                2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969070, 2130969071, 2130969072,
                2130969073, 2130969074, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192,
                2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
                2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
                2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
                2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
                2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233,
                2130969234, 2130969235, 2130969236, 2130969237, 2130969334, 2130969335, 2130969386, 2130969394,
                2130969675, 2130969677};
        ATTRS_39 = new int[]{2130969173, 2130969534};
        // Seven ids, opening with 16842931 at position 0 as in ATTRS_2 and ATTRS_62.
        ATTRS_40 = new int[]{16842931, 2130969182, 2130969183, 2130969184, 2130969229, 2130969238, 2130969239};
        ATTRS_41 = new int[]{2130968646, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968888,
                2130968889};
        ATTRS_42 = new int[]{2130968644, 2130968645, 2130968670, 2130968790, 2130968930, 2130969091, 2130969516, 2130969624};
        ATTRS_43 = new int[]{2130968786, 2130968980, 2130969014, 2130969103, 2130969494, 2130969499};
        ATTRS_44 = new int[]{2130968674, 2130968675};
        // 25 ids across four source lines, so the highest valid position is 24, which holds
        // 2130969696.
        ATTRS_45 = new int[]{16842766, 2130968665, 2130968666, 2130968685, 2130968980, 2130968994, 2130969022, 2130969023,
                2130969029, 2130969030, 2130969031, 2130969033, 2130969034, 2130969038, 2130969039, 2130969040,
                2130969103, 2130969113, 2130969300, 2130969418, 2130969464, 2130969483, 2130969486, 2130969494,
                2130969696};
        ATTRS_46 = new int[]{2130968674};
        ATTRS_47 = new int[]{2130969158, 2130969247};
        ATTRS_48 = new int[]{2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083};
        ATTRS_49 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969075, 2130969084, 2130969085, 2130969086,
                2130969682};
        ATTRS_50 = new int[]{16843017, 16843264, 2130969088};
        ATTRS_51 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_52 = new int[]{16843173, 16844052};
        ATTRS_53 = new int[]{2130968627, 2130968702, 2130968835, 2130968878, 2130969369, 2130969465, 2130969466, 2130969467,
                2130969722};
        ATTRS_54 = new int[]{2130969371, 2130969373, 2130969374, 2130969377};
        // 18 ids. ATTRS_124 holds the 11 ids from position 1 to 11 here, so ATTRS_124[k] equals
        // this array's [k + 1] for k from 0 to 10.
        ATTRS_55 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968880, 2130969090, 2130969334, 2130969336, 2130969675, 2130969677};
        // 20 ids. It differs from ATTRS_58 only in the last four: here position 16 is 2130969724,
        // while ATTRS_58 has 2130969723 at 16 and 2130969724 at 17.
        ATTRS_56 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968880, 2130969090, 2130969334, 2130969336, 2130969675, 2130969677, 2130969724,
                2130969725, 2130969726, 2130969727};
        ATTRS_57 = new int[]{2130968880, 2130968925, 2130969090, 2130969171, 2130969336, 2130969386, 2130969388, 2130969389,
                2130969390, 2130969391, 2130969505, 2130969675};
        // Same length as ATTRS_56. Each position from 0 to 15 selects the same id in both arrays,
        // and from 16 on each position here holds an id one lower than in ATTRS_56.
        ATTRS_58 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968880, 2130969090, 2130969334, 2130969336, 2130969675, 2130969677, 2130969723,
                2130969724, 2130969725, 2130969726};
        ATTRS_59 = new int[]{2130969090, 2130969336, 2130969337, 2130969338, 2130969360, 2130969362, 2130969363, 2130969679,
                2130969680, 2130969681};
        // Its long run skips 2130969218, which ATTRS_35 and ATTRS_36 contain, so positions after
        // that gap sit one lower than a plain count through the run would give.
        ATTRS_60 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968671, 2130968672, 2130968673, 2130968725, 2130968817, 2130969187, 2130969188, 2130969189,
                2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
                2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
                2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
                2130969214, 2130969215, 2130969216, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222,
                2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231,
                2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969299, 2130969303,
                2130969308, 2130969312};
        ATTRS_61 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968913, 2130968916, 2130969304, 2130969493};
        ATTRS_62 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_63 = new int[]{2130969128, 2130969132};
        ATTRS_64 = new int[]{16843436, 16843437};
        ATTRS_65 = new int[]{2130968658, 2130968659, 2130968660, 2130968661};
        ATTRS_66 = new int[]{2130969267, 2130969268, 2130969269, 2130969270, 2130969271};
        ATTRS_67 = new int[]{16843296};
        // 21 ids. The pair 2130968665 and 2130968666 sits at positions 6 and 7 here, at 1 and 2 in
        // ATTRS_45 and in ATTRS_128, and at 4 and 5 in ATTRS_108.
        ATTRS_68 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968843,
                2130968980, 2130969114, 2130969116, 2130969117, 2130969118, 2130969121, 2130969122, 2130969464,
                2130969483, 2130969486, 2130969537, 2130969538};
        ATTRS_69 = new int[]{2130968728, 2130969481, 2130969503};
        ATTRS_70 = new int[]{16843277, 2130968890, 2130968891, 2130968892, 2130968893, 2130969356, 2130969454, 2130969739,
                2130969740, 2130969741};
        ATTRS_71 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969142, 2130969151, 2130969152, 2130969159,
                2130969160, 2130969164};
        ATTRS_72 = new int[]{16843237, 2130968720, 2130968730, 2130968732, 2130968733, 2130968734, 2130969464, 2130969483,
                2130969486, 2130969531, 2130969537, 2130969538};
        ATTRS_73 = new int[]{2130968715, 2130969697};
        ATTRS_74 = new int[]{2130968715, 2130969697};
        // These two ids also appear, in the same order, inside ATTRS_23, ATTRS_26, ATTRS_45,
        // ATTRS_68, ATTRS_72, ATTRS_91, ATTRS_105 and ATTRS_120, each time at different positions.
        ATTRS_75 = new int[]{2130969483, 2130969486};
        // ATTRS_76 and ATTRS_77 differ only at position 0. An index of 1 or 2 selects the same id
        // in both, while index 0 does not.
        ATTRS_76 = new int[]{16843958, 16844159, 2130969246};
        ATTRS_77 = new int[]{16842804, 16844159, 2130969246};
        ATTRS_78 = new int[]{2130968763, 2130969172};
        ATTRS_79 = new int[]{2130969349, 2130969542, 2130969643};
        ATTRS_80 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        ATTRS_81 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968626, 2130968820,
                2130969121, 2130969122, 2130969359, 2130969491, 2130969661};
        ATTRS_82 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969417, 2130969539};
        ATTRS_83 = new int[]{2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318};
        ATTRS_84 = new int[]{2130968628, 2130968925, 2130969333, 2130969335, 2130969386, 2130969675};
        ATTRS_85 = new int[]{2130969361, 2130969364};
        ATTRS_86 = new int[]{2130968642, 2130968879, 2130969179, 2130969319, 2130969334, 2130969495};
        ATTRS_87 = new int[]{2130968894, 2130969180};
        ATTRS_88 = new int[]{2130969589, 2130969590, 2130969591};
        ATTRS_89 = new int[]{2130968665, 2130968980, 2130969141, 2130969146, 2130969147, 2130969150, 2130969162, 2130969163,
                2130969164, 2130969176, 2130969305};
        ATTRS_90 = new int[]{2130969096, 2130969306};
        ATTRS_91 = new int[]{16842964, 16842973, 16843039, 2130968980, 2130969096, 2130969141, 2130969143, 2130969145,
                2130969146, 2130969147, 2130969148, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
                2130969156, 2130969157, 2130969161, 2130969164, 2130969305, 2130969483, 2130969486};
        ATTRS_92 = new int[]{2130968760, 2130969588};
        ATTRS_93 = new int[]{2130968918, 2130968923, 2130968924, 2130969245, 2130969295, 2130969302, 2130969339, 2130969354,
                2130969365, 2130969662, 2130969663, 2130969664};
        ATTRS_94 = new int[]{16843126, 16843465, 2130969368};
        ATTRS_95 = new int[]{2130969528};
        ATTRS_96 = new int[]{16842972, 16843551, 2130969218, 2130969334, 2130969720};
        ATTRS_97 = new int[]{2130969290};
        ATTRS_98 = new int[]{2130969310, 2130969699};
        ATTRS_99 = new int[]{2130969370, 2130969376};
        ATTRS_100 = new int[]{16842948, 16842987, 16842993, 2130969042, 2130969044, 2130969045, 2130969052, 2130969053,
                2130969181, 2130969463, 2130969515, 2130969521};
        ATTRS_101 = new int[]{2130969137};
        ATTRS_102 = new int[]{2130968681};
        ATTRS_103 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968765, 2130968813, 2130968895, 2130969093,
                2130969123, 2130969178, 2130969449, 2130969450, 2130969472, 2130969473, 2130969540, 2130969549,
                2130969721};
        ATTRS_104 = new int[]{2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130968844, 2130968845, 2130968846,
                2130968847, 2130968848};
        // 11 ids. The first seven are the full consecutive run 2130968827 to 2130968833, so
        // 2130968830 is at position 3 here but at 4 in ATTRS_25.
        ATTRS_105 = new int[]{2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130969483,
                2130969486, 2130969537, 2130969538};
        ATTRS_106 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969094, 2130969095, 2130969174, 2130969175,
                2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969633, 2130969634, 2130969635,
                2130969639, 2130969666, 2130969667, 2130969668, 2130969670};
        ATTRS_107 = new int[]{2130969512, 2130969513, 2130969514};
        ATTRS_108 = new int[]{16843039, 2130968610, 2130968640, 2130968662, 2130968665, 2130968666, 2130968980, 2130969296};
        ATTRS_109 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969402};
        ATTRS_110 = new int[]{16842960, 2130968818};
        // An equal but separate copy of ATTRS_8. An index that is valid for one array is valid for
        // the other and gives the same id.
        ATTRS_111 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_112 = new int[]{16843161};
        ATTRS_113 = new int[]{2130968896};
        ATTRS_114 = new int[]{16843044, 16843045, 16843074, 2130969497, 2130969519, 2130969553, 2130969554, 2130969558,
                2130969630, 2130969631, 2130969632, 2130969665, 2130969672, 2130969673};
        ATTRS_115 = new int[]{2130969697};
        ATTRS_116 = new int[]{16842754, 16842994, 16843087};
        // 26 ids, so positions 0 to 25. The run steps from 2130969583 straight to 2130969585, so
        // from position 23 on the id is no longer 2130969561 plus the position.
        ATTRS_117 = new int[]{2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568,
                2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576,
                2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969585,
                2130969586, 2130969587};
        ATTRS_118 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969076, 2130969085, 2130969592, 2130969620};
        ATTRS_119 = new int[]{2130969618};
        // One of the longer arrays. Its first five ids are the smaller ones and are followed by
        // long runs, so an index here must be counted from those five leading entries.
        ATTRS_120 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968691, 2130968692, 2130968693, 2130968694,
                2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968849,
                2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968986, 2130968987, 2130968988,
                2130968989, 2130968990, 2130968991, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001,
                2130969002, 2130969003, 2130969006, 2130969098, 2130969099, 2130969100, 2130969101, 2130969106,
                2130969107, 2130969108, 2130969109, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
                2130969395, 2130969396, 2130969397, 2130969414, 2130969415, 2130969416, 2130969483, 2130969486,
                2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969546, 2130969547, 2130969548};
        ATTRS_121 = new int[]{16842804, 2130968992, 2130968993};
        // Its ids 2130968821 to 2130968826 sit at positions 5 to 10, two higher than in ATTRS_1,
        // where the same six ids occupy positions 3 to 8.
        ATTRS_122 = new int[]{16842927, 16843072, 2130968709, 2130968784, 2130968785, 2130968821, 2130968822, 2130968823,
                2130968824, 2130968825, 2130968826, 2130969265, 2130969266, 2130969297, 2130969305, 2130969347,
                2130969348, 2130969402, 2130969541, 2130969543, 2130969544, 2130969642, 2130969646, 2130969647,
                2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653};
        ATTRS_123 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665};
        ATTRS_124 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840};
        ATTRS_125 = new int[]{16842960, 2130968653, 2130968815, 2130968816, 2130968956, 2130969180, 2130969331, 2130969386,
                2130969522, 2130969674, 2130969676};
        ATTRS_126 = new int[]{2130968818, 2130969459, 2130969460, 2130969461, 2130969462};
        ATTRS_127 = new int[]{16842752, 16842970, 2130969372, 2130969375, 2130969622};
        ATTRS_128 = new int[]{16842964, 2130968665, 2130968666};
        // A single id, 16842948, which also opens ATTRS_35, ATTRS_36, ATTRS_38, ATTRS_60 and
        // ATTRS_100 and is at position 1 in ATTRS_61.
        ATTRS_129 = new int[]{16842948};
        // The last assignment in the initializer. It holds three ids, so only positions 0, 1 and 2
        // are valid; position 2 holds 16842995.
        ATTRS_130 = new int[]{16842960, 16842994, 16842995};
    }
}
