/*
 * Holds the game's fixed tables as static arrays: resource paths for images, drawings, shapes and
 * text, screen coordinates, text ids and per-type counts. Many of the tables run in parallel by
 * index: the four-entry character arrays, the logo paths with their positions, and the drawing and
 * shape lists with the matching question counts. The screens read these tables by position, so
 * keeping lengths and order in step matters as much as the values. Most arrays are final
 * references, but the menu id arrays are not.
 */
package unnamed;

public final class GameData {
    /**
     * Paired by index with logoPositions; both have four entries, and each position is a two-value
     * coordinate pair.
     */
    public static final String[] logoPaths = new String[]{"/1.png", "/2.png", "/3.png", "/4.png"};
    public static final short[][] logoPositions = new short[][]{{53, 53}, {10, 162}, {128, 0}, {47, 106}};
    public static final String[] menuButtonPaths = new String[]{"/boton_menu_rojo.png", "/boton_menu_verde.png", "/boton_menu_azul.png", "/boton_menu_amarillo.png"};
    public static final String[] generalButtonPaths = new String[]{"/boton_general_verde.png", "/boton_general_rojo.png"};
    /**
     * Unlike the tables around them, the menu id arrays are not final, so the array reference
     * itself can be replaced at run time as well as its contents.
     */
    public static short[] mainMenuIds = new short[]{0, 7, 3, 4};
    public static short[] continueMenuIds = new short[]{51, 82};
    public static short[] confirmMenuIds = new short[]{84, 83};
    public static short[] soundMenuIds = new short[]{1, 2};
    public static short[] extrasMenuIds = new short[]{8, 9, 10};
    public static short[] playerCountIds = new short[]{11, 12, 13, 14};
    public static short[] pauseMenuIds = new short[]{52, 53, 54};
    /**
     * Multi-tap groups indexed by digit key 0 to 9; each group lists its letters in order and ends
     * with the digit itself, so key 6 has five entries, one more than key 2.
     */
    public static final char[][] multiTapChars = new char[][]{{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '\u00d1', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};
    /**
     * Seven rows of three ids each; some rows repeat a value, such as 28 twice in the first row
     * and 34 twice in the third.
     */
    public static final short[][] creditBlocks = new short[][]{{27, 28, 28}, {29, 30, 32}, {33, 34, 34}, {35, 36, 37}, {38, 39, 39}, {40, 41, 42}, {43, 44, 44}};
    /**
     * neutralPaths, characterPaths, characterPositions, characterNameIds, characterProfileIds,
     * happyPaths and sadPaths all have four entries, so a single index from 0 to 3 is in range for
     * each of them.
     */
    public static final String[] neutralPaths = new String[]{"/edu_neutral.png", "/carol_neutral.png", "/hector_neutral.png", "/marta_neutral.png"};
    public static final String[] characterPaths = new String[]{"/educ.png", "/carolc.png", "/hectorc.png", "/martac.png"};
    public static final short[][] characterPositions = new short[][]{{19, 11}, {94, 10}, {26, 78}, {99, 78}};
    public static final short[] characterNameIds = new short[]{45, 46, 47, 48};
    public static final short[] characterProfileIds = new short[]{60, 61, 62, 63};
    /**
     * peanutPositions and peanutPaths also have four entries each, paired by index.
     */
    public static final short[][] peanutPositions = new short[][]{{32, 59}, {103, 59}, {39, 132}, {114, 130}};
    public static final String[] peanutPaths = new String[]{"/cacahuete_azul.png", "/cacahuete_amarillo.png", "/cacahuete_rojo.png", "/cacahuete_verde.png"};
    /**
     * Nine rows of six values, and every value is between 0 and 3.
     */
    public static final byte[][] objectiveCards = new byte[][]{{0, 1, 3, 1, 2, 2}, {0, 1, 3, 1, 1, 2}, {0, 1, 3, 3, 2, 1}, {0, 1, 3, 3, 3, 2}, {2, 2, 3, 0, 1, 0}, {2, 2, 3, 2, 1, 0}, {2, 2, 3, 3, 1, 0}, {0, 1, 0, 3, 0, 2}, {0, 1, 3, 3, 2, 0}};
    /**
     * diceSequence starts with index 9 and after that uses only indices 0 to 4, so paths 5 to 8
     * never appear in it.
     */
    public static final String[] dicePaths = new String[]{"/dado_01.png", "/dado_02.png", "/dado_03.png", "/dado_04.png", "/dado_05.png", "/final_amarillo.png", "/final_azul.png", "/final_rojo.png", "/final_verde.png", "/inicio.png"};
    /**
     * Every value indexes dicePaths, which has ten entries.
     */
    public static final byte[] diceSequence = new byte[]{9, 0, 1, 2, 3, 4, 3, 2, 1, 2, 3, 2, 1, 2, 3, 4};
    public static final String[] happyPaths = new String[]{"/edu_feliz.png", "/carol_feliz.png", "/hector_feliz.png", "/marta_feliz.png"};
    public static final String[] sadPaths = new String[]{"/edu_triste.png", "/carol_triste.png", "/hector_triste.png", "/marta_triste.png"};
    public static final String[] iconPaths = new String[]{"/icono_azul.png", "/icono_amarillo.png", "/icono_rojo.png", "/icono_verde.png"};
    /**
     * One label per answer option; both quiz screens prefix option i with letterLabels[i], so
     * neither can show more than three options.
     */
    public static final char[] letterLabels = new char[]{'A', 'B', 'C'};
    /**
     * 75 entries, the same as questionCounts[6]; three of the paths lie under /comun_art/ and also
     * appear in shapePaths.
     */
    public static final String[] drawingPaths = new String[]{"/drawing/huevo.txt", "/drawing/galleta.txt", "/drawing/gafas.txt", "/drawing/pelota.txt", "/drawing/mariquita.txt", "/drawing/arana.txt", "/drawing/queso.txt", "/drawing/tarta.txt", "/drawing/collar.txt", "/drawing/cerdo.txt", "/drawing/sol.txt", "/drawing/manzana.txt", "/drawing/globo.txt", "/drawing/pina.txt", "/drawing/reloj.txt", "/drawing/arbol.txt", "/drawing/cuchara.txt", "/comun_art/anillo.txt", "/drawing/sombrero_chef.txt", "/drawing/tostadora.txt", "/drawing/buzon.txt", "/drawing/autobus.txt", "/drawing/movil.txt", "/drawing/mp3.txt", "/drawing/sobre.txt", "/drawing/ventana.txt", "/drawing/cofre.txt", "/drawing/robot.txt", "/drawing/cuadro.txt", "/drawing/lavadora.txt", "/drawing/televisor.txt", "/drawing/mochila.txt", "/drawing/radio.txt", "/drawing/tetrabrick.txt", "/drawing/libro.txt", "/drawing/camara.txt", "/drawing/regadera.txt", "/drawing/maceta.txt", "/drawing/gorro_mago.txt", "/drawing/botella.txt", "/drawing/piramide.txt", "/drawing/montana.txt", "/drawing/casa.txt", "/drawing/barco_vela.txt", "/drawing/zanahoria.txt", "/comun_art/tijeras.txt", "/drawing/iglesia.txt", "/drawing/cohete.txt", "/drawing/eiffel.txt", "/drawing/aceitera.txt", "/drawing/lampara.txt", "/drawing/tobogan.txt", "/drawing/cometa.txt", "/drawing/paraguas.txt", "/drawing/cucurucho.txt", "/drawing/aladelta.txt", "/drawing/trompeta.txt", "/drawing/saxofon.txt", "/drawing/soldado.txt", "/drawing/elefante.txt", "/drawing/caballo.txt", "/drawing/aspiradora.txt", "/drawing/zombie.txt", "/drawing/moto.txt", "/drawing/bicicleta.txt", "/drawing/zapato.txt", "/drawing/pez.txt", "/drawing/dinosaurio.txt", "/drawing/perro.txt", "/drawing/gato.txt", "/drawing/piano.txt", "/drawing/castillo.txt", "/drawing/semaforo.txt", "/drawing/bolso.txt", "/comun_art/isla.txt"};
    /**
     * 75 entries, matching questionCounts[7]; ShapePuzzleScreen indexes this list with the scene
     * number it draws for type 7, so the two must stay the same length.
     */
    public static final String[] shapePaths = new String[]{"/shape/calabaza.txt", "/shape/chupete.txt", "/shape/corazon.txt", "/shape/caracol.txt", "/shape/seta.txt", "/shape/pulpo.txt", "/shape/moneda.txt", "/shape/mariposa.txt", "/shape/futbol.txt", "/shape/trebol.txt", "/shape/zepelin.txt", "/shape/naranja.txt", "/shape/raqueta.txt", "/shape/peonza.txt", "/comun_art/anillo.txt", "/shape/rueda.txt", "/shape/nube.txt", "/shape/salvavidas.txt", "/shape/linterna.txt", "/shape/portatil.txt", "/shape/silla.txt", "/shape/lapiz.txt", "/shape/pincel.txt", "/shape/maletin.txt", "/shape/puerta.txt", "/shape/reloj_pulsera.txt", "/shape/coche.txt", "/shape/gramola.txt", "/shape/monopatin.txt", "/shape/cuna.txt", "/shape/chistera.txt", "/shape/tanque.txt", "/shape/taza.txt", "/shape/frigorifico.txt", "/shape/sandwich.txt", "/shape/tambor.txt", "/shape/microondas.txt", "/shape/papelera.txt", "/shape/copa_coctel.txt", "/shape/frutero.txt", "/shape/canon.txt", "/shape/pirata.txt", "/shape/esquimal.txt", "/shape/bombero.txt", "/shape/policia.txt", "/shape/torero.txt", "/shape/momia.txt", "/shape/mono.txt", "/shape/princesa.txt", "/shape/bebe.txt", "/shape/telefono.txt", "/shape/lata.txt", "/shape/corbata.txt", "/shape/carrito.txt", "/shape/ballesta.txt", "/shape/consola.txt", "/shape/flor.txt", "/shape/abeja.txt", "/shape/mosca.txt", "/shape/varita_magica.txt", "/shape/estrella.txt", "/shape/avion.txt", "/shape/helicoptero.txt", "/comun_art/isla.txt", "/shape/pipa.txt", "/shape/vaca.txt", "/comun_art/tijeras.txt", "/shape/martillo.txt", "/shape/sombrero.txt", "/shape/tiburon.txt", "/shape/guitarra.txt", "/shape/corona.txt", "/shape/pluma.txt", "/shape/jaula.txt", "/shape/gallina.txt"};
    /**
     * Per-type counts; KaraokeScreen scales its scene index by 300 over index 5, and
     * ShapePuzzleScreen multiplies index 7 by 3 to get the number of lines it loads.
     */
    public static final short[] questionCounts = new short[]{50, 50, 50, 50, 50, 50, 75, 75};
    /**
     * Four int values; index 2 equals the value KaraokeScreen passes to its base constructor and
     * index 3 the one ShapePuzzleScreen passes.
     */
    public static final int[] colors = new int[]{-16595713, -3584, -1237980, -16734640};
}
