import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private static Image cursorImage;
    private static Image backgroundImage;
    private static Image fontImage;
    private static Image iconSetD;
    private static Image iconSetE;
    private static Image buttonImage;
    private static Image frameImage;
    private static Image emptyMarkerImage;
    private static Image cursorImage2;
    private static Image logoImage;
    private static Image imgFrame14;
    private static Image imgFrame15;
    private static Image imgFrame17;
    private static Image imgFrame18;
    private static Image barImage;
    private static Image imgFrame19;
    private static Image imgFrame20;

    private static int animFrame2;

    // Tabla de remapeo de índices de icono
    private static int[] colorMap;
    public static int screenState;
    public static int screenId;
    public static int counter;

    public static String channelName;
    
    public static int textY;
   
    public static String[] menuLabels;
    public static boolean debugEnabled;
    public static int state;
    public static int counterD;
    public static boolean channelPaused;
    public static Unit activeUnit;
    private static boolean paused3;
    public static int counterE;
    private static boolean mixerPaused;
    public static int cursorX;
    public static int cursorY;
    private static int bottomOffset;
    public static int cursorY3;
    public static int chosenCard;
    public static boolean flipSides;
    public static String[] labels;
    public static String[][] captions;
    public static boolean messageVisible;
    public static int gameMode;
    public static int difficulty2;
    public static int animStep;
    public static Graphics currentGraphics;

    private static int screenMode;
    private static boolean dirtyFlag2;
    public static boolean actorAlive;
    public static int actorAtk;
    public static int actorDef;
    
    public static byte[] bufA;
    public static byte[] baseHeights;
    public static byte[][] unitStats;
    public static int[][] collisionMap;

    public static int viewX;
    public static int viewY;
    
    private static Graphics graphics;
    private static boolean holdActive;
    public static String hintText;
    public static int difficulty4;
    public static boolean compactSave;
    public static int difficulty3;

    public static String[] texts;
    public static long frameTime;

    private static SpriteSet audioPlayer;
    private static int[] buffValues;
    private static short[] boardSquares;
    public static int difficulty2C;
    private static boolean followingUnit;
    public static int barMax;
    public static int barHeight;
    public static int barLeft;
    public static int barTop;
    public static boolean barVisible;
    public static int boxHeight;

    private static void drawPopup() {
        // The popup is drawn only while both flags are set. channelPaused is cleared once the
        // popup finishes, which stops further drawing.
        if(mixerPaused && channelPaused) {
            Player2.popup.posX = viewX + 88;
            Player2.popup.posY = viewY + 48;
            Player2.popup.animate();
            Player2.popup.draw(graphics, viewX, viewY);
            if(Player2.popup.finished) {
                channelPaused = false;
            }
        }
    }

    public static void setPendingMessage(String message) {
        hintText = message;
    }

    // =========================================================================
    // Sistema de Dibujo de Iconos
    // =========================================================================

    /**
     * Dibuja un icono grande (13x10 píxeles) en coordenadas absolutas.
     *
     * @param g Contexto gráfico destino
     * @param iconIndex Índice del icono (mapeado a hoja de sprites)
     * @param x Coordenada X absoluta
     * @param y Coordenada Y absoluta
     */
    private static void drawLargeIcon(Graphics g, int iconIndex, int x, int y) {
        // Each sheet is a vertical strip of 10 px rows. The clip shows one row and the image is
        // shifted up to bring it in. The first sheet is offset by one extra row: index 0 shows its
        // row 1, while index 70 shows row 1 of backgroundImage. Indexes from 199 up draw nothing
        // but leave this clip set.
        g.setClip(x, y, 13, 10);

        // Remapeo opcional del índice
        if (debugEnabled) {
            // The remap applies only when debugEnabled is set, and then the index must be within
            // colorMap.
            iconIndex = colorMap[iconIndex];
        }

        // Dispatch a hoja de sprites según rango de índice
        // Cada icono ocupa 10 píxeles verticales
        if (iconIndex < 69) {
            // Rango 0-68
            g.drawImage(cursorImage, x, y - ((iconIndex + 1) * 10), 0);
        } else if (iconIndex < 89) {
            // Rango 69-88
            g.drawImage(backgroundImage, x, y - ((iconIndex - 69) * 10), 0);
        } else if (iconIndex < 109) {
            // Rango 89-108
            g.drawImage(fontImage, x, y - ((iconIndex - 89) * 10), 0);
        } else if (iconIndex < 129) {
            // Rango 109-128
            g.drawImage(iconSetE, x, y - ((iconIndex - 109) * 10), 0);
        } else if (iconIndex < 149) {
            // Rango 129-148
            g.drawImage(iconSetD, x, y - ((iconIndex - 129) * 10), 0);
        } else if (iconIndex < 167) {
            // Rango 149-166
            g.drawImage(buttonImage, x, y - ((iconIndex - 149) * 10), 0);
        } else if (iconIndex < 199) {
            // Rango 167-198
            g.drawImage(frameImage, x, y - ((iconIndex - 167) * 10), 0);
        }
    }

    /**
     * Dibuja la sombra de un recuadro: línea inferior + barra derecha.
     *
     * @param g Contexto gráfico destino
     * @param x Coordenada X
     * @param y Coordenada Y
     * @param color Color de la sombra
     * @param shadowmode Modo de borde:
     *   0x10 = sube el recuadro 5 píxeles
     */
    private static void drawFramedBox(Graphics g, int x, int y, int color, int shadowmode) {
        // ajuste de posición para modo especial
        if ((shadowmode & 16) != 0) {
            y -= 5;
        }

        // Configurar área de dibujo
        g.setClip(x, y, 15, 11);
        // The 15x11 clip covers the bottom line at y + 10 and the 2 px bar at x + 13..x + 14.
        g.setColor(color);

        // Línea inferior
        g.drawLine(x + 1, y + 10, x + 13, y + 10);
        // Barra lateral derecha (2 píxeles de ancho)
        g.fillRect(x + 13, y + 1, 2, 10);
        
    }

    /**
     * The full 176x205 clip is restored first. drawLargeIcon then leaves a 13x10 clip behind.
     */
    private static void drawIconWithFrame(Graphics g, int iconIndex, int x, int y) {
        // limpiar área
        g.setClip(0, 0, 176, 205);
        g.setColor(0x000000);

        // Rellenar fondo (15x12)
        g.fillRect(x + 1, y + 1, 15, 12);

        // marco exterior
        g.drawRect(x - 1, y - 1, 14, 11);

        // Dibujar icono principal
        drawLargeIcon(g, iconIndex, x, y);
    }

    private static void drawFrameOutline(Graphics g, int x, int y) {
        // The clip exactly covers a 14x11 rectangle drawn from x - 1, y - 1.
        g.setClip(x - 1, y - 1, 15, 12);

        g.setColor(0x000000);

        // contorno 15x12 píxeles
        g.drawRect(x - 1, y - 1, 14, 11);
    }

    /**
     * These are the same index ranges as drawLargeIcon, but with 7 px rows and a 9x7 clip. Index 0
     * also skips the first row of imgFrame15.
     */
    private static void drawSmallIcon(Graphics g, int iconIndex, int x, int y) {

        if (debugEnabled) {
            iconIndex = colorMap[iconIndex];
        }

        // Configurar área de dibujo
        g.setClip(x, y, 9, 7);

        // Dispatch según rango (iconos 9x7 = menos altos que grandes)
        if (iconIndex < 69) {
            // Rango 0-68
            g.drawImage(imgFrame15, x, y - ((iconIndex + 1) * 7), 0);
        } else if (iconIndex < 89) {
            // Rango 69-88
            g.drawImage(logoImage, x, y - ((iconIndex - 69) * 7), 0);
        } else if (iconIndex < 109) {
            // Rango 89-108
            g.drawImage(imgFrame17, x, y - ((iconIndex - 89) * 7), 0);
        } else if (iconIndex < 129) {
            // Rango 109-128
            g.drawImage(imgFrame19, x, y - ((iconIndex - 109) * 7), 0);
        } else if (iconIndex < 149) {
            // Rango 129-148
            g.drawImage(imgFrame18, x, y - ((iconIndex - 129) * 7), 0);
        } else if (iconIndex < 167) {
            // Rango 149-166
            g.drawImage(imgFrame20, x, y - ((iconIndex - 149) * 7), 0);
        } else if (iconIndex < 199) {
            // Rango 167-198
            g.drawImage(barImage, x, y - ((iconIndex - 167) * 7), 0);
        }
    }

    // =========================================================================
    // Sistema de Dibujo de Iconos pre-renderizados
    // =========================================================================

    /**
     * Dibuja una celda de cursorImage2.
     *
     * @param value Fila de cursorImage2 (cada una de 10 píxeles)
     * @param x Coordenada X
     * @param y Coordenada Y
     */
    private static void drawLargeDigit(int value, int x, int y) {
        drawLargeDigitAt(value, x, y, 0);
    }

    /**
     * Dibuja una celda de cursorImage2 con modo de alineación específico.
     *
     * @param value Fila de cursorImage2
     * @param x Coordenada X
     * @param y Coordenada Y ajustada según modo
     * @param layoutMode Modo de dibujo (0x10 = ajuste Y vertical)
     */
    private static void drawLargeDigitAt(int value, int x, int y, int layoutMode) {
        // Bit 16 raises the cell by 5 px, as in drawFramedBox. Row value is shown by shifting 10
        // px per row, and cursorImage2 is 20 px high, so only rows 0 and 1 have content. It must
        // be built by buildDigitImages before any digit is drawn.
        if ((layoutMode & 16) != 0) {
            y -= 5;
        }

        // Configurar área de dibujo (bloque 13x10)
        graphics.setClip(x, y, 13, 10);

        // Desplazar la imagen para mostrar la fila pedida
        graphics.drawImage(cursorImage2, x, y - (value * 10), 0);
    }

    /**
     * Construye dos imágenes con los iconos de buffValues pre-renderizados.
     *
     * Se crean dos variantes:
     * - cursorImage2: Icono grande (13x20) con dos iconos apilados
     * - imgFrame14: Icono pequeño (9x14) con dos iconos apilados
     */
    private static void buildDigitImages() {

        // Crear imagen grande (13px ancho x 20px alto para 2 iconos)
        cursorImage2 = Image.createImage(13, 20);
        // currentGraphics is reassigned further down, so after this method it targets imgFrame14.
        // No fill is done here, so the mutable image keeps its initial white under the icons.
        currentGraphics = cursorImage2.getGraphics();

        // Icono superior (primer valor)
        if (screenMode == 0) {
            // Usar valor directo
            drawLargeIcon(currentGraphics, buffValues[0], 0, 0);
            // Icono inferior (segundo valor)
            drawLargeIcon(currentGraphics, buffValues[1], 0, 10);
        } else {
            // Usar valor mapeado
            drawLargeIcon(currentGraphics, boardSquares[buffValues[0]], 0, 0);
            // When screenMode is not 0, both buffValues entries must be valid indexes into
            // boardSquares.
            drawLargeIcon(currentGraphics, boardSquares[buffValues[1]], 0, 10);
        }

        // Crear imagen pequeña (9px ancho x 14px alto para 2 iconos)
        imgFrame14 = Image.createImage(9, 14);
        currentGraphics = imgFrame14.getGraphics();

        // Fondo oscuro (cubre área completa)
        currentGraphics.setColor(0x3a0d03);
        // The dark fill goes first so the small icons land on it. drawSmallIcon then sets its own
        // clip.
        currentGraphics.setClip(0, 0, 9, 14);
        currentGraphics.fillRect(0, 0, 9, 14);

        // Iconos pequeños (uno sobre otro)
        if (screenMode == 0) {
            drawSmallIcon(currentGraphics, buffValues[0], 0, 0);
            drawSmallIcon(currentGraphics, buffValues[1], 0, 7);
        } else {
            drawSmallIcon(currentGraphics, boardSquares[buffValues[0]], 0, 0);
            drawSmallIcon(currentGraphics, boardSquares[buffValues[1]], 0, 7);
        }
    }

    // =========================================================================
    // Sistema de Marcadores
    // =========================================================================

    /**
     * Dibuja un marcador (uno o dos sprites) alrededor de un punto.
     *
     * @param x Coordenada X central
     * @param y Coordenada Y central
     * @param offset Distancia de cada sprite al centro
     * @param tile Tipo de marcador (orientación y sprite)
     * @param renderType Tipo de renderizado:
     *   0 = sprite fijo con animación 21
     *   otro = sprite según tipo de marcador
     */
    private static void drawUnitMarker(int x, int y, int offset, int tile, int renderType) {
        Player2 sprite;
        // With renderType 0, the sprite and animation are the same for every tile, but the tile
        // still decides where the copies go.
        if (renderType == 0) {
            sprite = Player2.markerSprite;
            sprite.setAnimation(21, false);

        } else {
            switch (tile) {
                case 0:
                case 5:
                case 6:
                    sprite = Player2.markerSprite;
                    sprite.setAnimation(18, false);
                    break;

                case 1:
                case 4:
                    sprite = Player2.markerSpriteSide;
                    sprite.setAnimation(21, false);
                    break;

                case 2:
                    sprite = Player2.markerSprite;
                    sprite.setAnimation(20, false);
                    break;

                // Tile 3 and any unknown tile use the default sprite. For tiles outside 0..6, the
                // sprite is only advanced and nothing is drawn.
                default:
                    sprite = Player2.markerSpriteDefault;
                    break;
            }
        }

        //  hacer avanzar animación del sprite
        sprite.animate();

        // animate runs once per call before drawing, so both copies of a pair share one
        // currentFrame.
        if (tile == 1) {
            sprite.animation.drawFrame(graphics, x - offset, y, true, false, sprite.currentFrame, 0);
            sprite.animation.drawFrame(graphics, x + offset, y, false, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 0) {
            sprite.animation.drawFrame(graphics, x, y - offset, false, false, sprite.currentFrame, 0);
            sprite.animation.drawFrame(graphics, x, y + offset, false, true, sprite.currentFrame, 0);
            return;
        }

        if (tile == 2) {
            sprite.animation.drawFrame(graphics, x - offset, y, false, false, sprite.currentFrame, 0);
            sprite.animation.drawFrame(graphics, x + offset, y, true, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 3 || tile == 4) {
            sprite.animation.drawFrame(graphics, x + (tile == 3 ? -offset : offset), y, tile == 3, false, sprite.currentFrame, 0);
            return;
        }

        if (tile == 5 || tile == 6) {
            sprite.animation.drawFrame(graphics, x, y + (tile == 5 ? -offset : offset), false, tile != 5, sprite.currentFrame, 0);
        }
    }

    /**
     * Dibuja un marcador con el sprite según su tipo (renderType=1).
     *
     * @param x Coordenada X central
     * @param y Coordenada Y central
     * @param offset Distancia de cada sprite al centro
     * @param tile Tipo de marcador
     */
    private static void drawUnitMarkerDefault(int x, int y, int offset, int tile) {
        drawUnitMarker(x, y, offset, tile, 1);
    }

    // =========================================================================
    // Pantallas de presentación: modo 0 con animación central y texto desplazable,
    // modos 1 y 2 con la alineación de cada lado.
    private static void drawScreen(int screenType) {

        if (screenType == 2) {
            return;
        }

        if (screenType != 0) {
            // Dibujar encabezado de barra
            drawHeaderBar(260, false);

            int progress = 0;
            // Progreso dentro del tramo actual según el temporizador
            if (GameState.tick > 412 && GameState.tick < 782) {
                // This equals tick - 412, so the second side counts from 1 at tick 413, the same
                // way the first side counts tick - 14.
                progress = (GameState.tick - 398) - 14;
            }
            else if (screenType == 1) {
                progress = GameState.tick - 14;
            }

            // Steps 24..43 show a label plus a second line at arrowY + bufA[2], so the bar here
            // grows by one line height.
            if (progress >= 24 && progress < 44) {
                // Fondo de la barra inferior con una línea más
                graphics.setClip(0, 0, 176, 205);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 0x9e, 0xb0, 0x18 + bufA[2]);
                graphics.setColor(0x000000);
                graphics.drawRect(-1, 0x9e, 0xb0 + 2, 0x17 + bufA[2]);
            }
            else if ((GameState.tick > 9 && GameState.tick < 390) || (GameState.tick > 408 && GameState.tick < 788)) {
                // Fondo normal de la barra inferior
                graphics.setClip(0, 0, 176, 205);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 158, 176, 24);
                graphics.setColor(0x000000);
                graphics.drawRect(-1, 158, 178, 23);
            }

            // The scroll line is updated on ticks 10..397 and from 409 on. It is reset at tick
            // 398, with no updates from 398 to 408.
            if (GameState.tick > 9 && GameState.tick < 398) {
                updateScrollLine(55, 170, 0, 3, 369);
            }

            if (GameState.tick - 398 == 0) {
                resetScroll();
            }

            if (GameState.tick > 408) {
                updateScrollLine(55, 170, 0, 3, 369);
            }
        }

        // ============ VALIDACIÓN: Determinar modo de renderizado ============
        // Fuera de 14..384 sólo se sigue dentro de 413..781
        if ((GameState.tick < 14 || GameState.tick > 384) && screenType != 0) {
            if (GameState.tick <= 412 || GameState.tick >= 782) {
                return; // Fuera de rango válido
            }
            screenType = 2; // Segundo lado
        }

        if (screenType == 0) {

            // Ticks below 10 draw nothing, ticks 10..89 run the intro animation, tick 90 resets
            // the scroll, and later ticks show the text box.
            if (GameState.tick < 10 || GameState.tick >= 90) {
                if (GameState.tick == 90) {
                    resetScroll();
                    return;
                }
                if (GameState.tick <= 90) {
                    return;
                }

                // Fondo del cuadro de texto
                drawScrollBar(146, boxHeight + 3, 80, 0x7f187b05);

                // Sólo mientras animStep está entre 5 y 74
                if (animStep <= 4 || animStep >= 75) {
                    return;
                }
                int elapsed = animStep - 4;

                // Partir el texto en líneas
                channelName = fitText(channelName, 50, 168);
                int lineCount = countLines(channelName);

                int lineOffset = 0;

                int lineHeight = bufA[2]; // Altura de línea
                int scrollSpan = 62; // Altura de repetición

                // Calcular altura paso: scrollSpan / max(lineCount - 2, 1)
                int stepHeight = scrollSpan / ((lineCount - 2) == 0 ? 1 : (lineCount - 2));

                graphics.setClip(0, 0x94, 0xb0, boxHeight + 1);
                graphics.setColor(0x7f187b05);
                graphics.fillRect(0, 0x93, 0xb0, boxHeight + 1);

                textY = 0x97;

                // Desplazamiento vertical: avanza una línea por paso y se detiene entre pasos
                if (elapsed > 10) {
                    // No scrolling happens in the first 10 elapsed ticks. After that, each
                    // stepHeight-long step scrolls one line over lineHeight ticks and then holds.
                    // With stepHeight 31 and lineHeight 12, elapsed 20 gives offset 10, and
                    // elapsed 30 gives 20 % 31 = 20, which is at least 12, so the offset holds at
                    // 12.
                    lineOffset = (elapsed - 10) % stepHeight;
                    if (lineOffset >= lineHeight) {
                        lineOffset = (elapsed - 10) / stepHeight * lineHeight + lineHeight;
                    } else {
                        lineOffset = (elapsed - 10) / stepHeight * lineHeight + (elapsed - 10) % stepHeight;
                    }
                }

                drawScrollingText(channelName, 50, 0x97 - lineOffset, lineHeight, 1, 0, 3, false, true);

                drawMarker(5, 0x96 - bottomOffset + 20, 0);
            }
            // ============ RANGO 10..89: animación central ============
            else {
                if (!Player2.introSprite.finished) {

                    int index = 0;

                    Player2.introSprite.animation.drawFrame(graphics, 0, 0, false, false, Player2.introSprite.currentFrame, 0);

                    // The labels are drawn only on the intro's last frame of animation 0. Once the
                    // intro finishes, this range draws nothing.
                    int frameCount = Player2.introSprite.animation.getFrameCount(index);

                    // Incrementar frame de animación
                    Player2.introSprite.animate();

                    // Renderizar cuando animación está en último frame
                    if (Player2.introSprite.frameIndex != frameCount - 1) {
                        return;
                    }
                    // Indicador del lado 1
                    drawTextLine(graphics, labels[GameState.firstSide], 0x4d, 0x37, 1, 0x12, 0);
                    drawLargeDigit(GameState.firstSide, 0x7d, 0x33);
                    
                    // Indicador del lado 2
                    drawTextLine(graphics, labels[GameState.secondSide], 0x61, 0x87, 1, 2, 0);
                    drawLargeDigit(GameState.secondSide, 0x24, 0x86);
                }
            }
        }
        // ============ PANTALLAS 1, 2: cada lado ============
        else {
            // Screen type 1 shows squad 0 and type 2 shows squad 1, unless flipSides swaps them.
            int index = flipSides ? screenType - 1 : 2 - screenType;
            
            int step;
            // Step is tick - 14 on the first side and tick - 412 on the second. The panel
            // animation restarts at step 1 (animation 0) and at step 150 (animation 1).
            if ((step = (screenType == 1) ? GameState.tick - 14 : GameState.tick - 398 - 14) == 1) {
                Player2.panelSprite.setAnimation(0, true);
                Player2.panelSprite.animate();
            }
            else if (step == 150) {
                Player2.panelSprite.setAnimation(1, true);
                Player2.panelSprite.animate();
            }

            if (step >= 150) {
                int cameraX = -46;
                int cameraY = 0x37;

                // Definir parámetros de cámara para renderizado
                setCameraParams(cameraX, cameraY, 328, 170);

                graphics.setClip(0, 0, 176, 205);

                drawPanel(4, 22, 0xa6, 0x77, 0, 0x7f000000, false, true);

                Player2.panelSprite.animation.drawFrame(graphics, 88, 90, false, false, Player2.panelSprite.currentFrame, 0);

            }
            else {
                drawPanel(37, 0x17, 102, 134, 0, 0x7f000000, false, true);

                Player2.panelSprite.animation.drawFrame(graphics, 88, 90, false, false, Player2.panelSprite.currentFrame, 0);

                int baseY = 28;

                drawLargeDigit(index, 34, 7);
                drawTextLine(graphics, labels[index], 101, 8, 1, 2, 0);

                // Listado de las 11 unidades
                for (int i = 0; i < 11; i++) {

                    // Each shown squad needs at least 11 units, and captions[index] needs at least
                    // 11 entries. Rows are 12 px apart from y 28, so the last row is at y 148.
                    Unit objeto = GameState.squads[index].units[i];

                    drawTextLine(
                            graphics,
                            (texts[(0x106)+ objeto.role] +
                            texts[0x1F5]) +
                            captions[index][i],
                            50,
                            baseY, 2, 1, 0
                    );
                    baseY += 12; // Separación de líneas
                }
            }

            // Y de la línea de texto inferior, centrada según las alturas de fuente
            int arrowY = 0xaa - (bufA[2] - baseHeights[2] >> 1);

            // Bottom-line sequence: steps 0..11 show the squad label, 12..23 the menu label,
            // 24..43 two lines, and 44..149 the zone text. From step 150, the newest unit's
            // description replaces it.
            if (step >= 0 && step < 12) {
                drawTextLine(graphics, labels[index], 75, arrowY, 2, 1, 0);

            } else if (step >= 12 && step < 24) {
                drawTextLine(graphics, texts[0x102] + ": " + menuLabels[index], 75, arrowY, 2, 1, 0);

            } else if (step >= 24 && step < 44) {
                drawTextLine(graphics, texts[0x86] + ": ", 75, arrowY, 2, 1, 0);
                drawTextLine(graphics, texts[0x87 + zoneFor(unitStats[index][6], 6)], 75, arrowY + bufA[2], 2, 1, 0);
            } else if (step >= 44 && step < 150) {
                drawTextLine(graphics, texts[0x8b + zoneFor(unitStats[index][7], 7)], 75, arrowY, 2, 1, 0);
            }
            
            if (step >= 150) {
                // Renderizar encabezado superior
                drawTextLine(graphics, labels[index], 35, 7, 1, 1, 0);
                
                drawTextLine(graphics, menuLabels[index], 147, 7, 1, 4, 0);

                // ============ BUCLE: una unidad cada 20 pasos ============

                int maxDirectors = 0;

                for (int j = 0; j < 11; j++) {

                    Unit lider = GameState.squads[index].units[j];
                    // For example, fieldX 48 gives -16 + 32 = 16. Then projectedX = -(16 << 5) *
                    // 176 / 240 = -375, and fieldY 100 gives (22000 / 320) << 5 = 2176.
                    maxDirectors = -16 + ((lider.fieldX + 16) / 2);
                    
                    // Última unidad ya mostrada
                    int lastShown = ((step >= 150) ? (step - 150) / 20 : -1);

                    int projectedX = -(maxDirectors << 5) * 176 / 240;
                    int projectedY = (lider.fieldY * 220) / 320;
                    projectedY <<= 5;
                    
                    // The sprite and name below are placed from cursorX and cursorY as they stand
                    // after this call.
                    computeProjection(projectedX, projectedY);

                    if (j <= lastShown) {
                        // Only the newest unit gets the overlay sprite. It is restarted only on
                        // the first step of its 20-step slot. Earlier units are drawn as static
                        // icons.
                        drawOverlaySprite(cursorX - 30, cursorY - 70, lider.role, lastShown == j, (step - 150) % 20 == 0);

                        drawTextLine(graphics, abbreviateName(captions[index][j], 5), cursorX - 30, cursorY - 70 + 8, 2, 2, 0);
                    }

                    if (lastShown == j) {
                        String formattedDesc = (texts[0x106 + lider.role] + texts[0x1F5]) + captions[index][j];
                        drawTextLine(graphics, formattedDesc, 0x4b, arrowY, 2, 1, 0);
                    }
                }
            }
            // Drawn only while GameState.phase is above 15 and step is below 384.
            if (GameState.phase - 15 > 0 && step < 384) {
                drawLargeDigit(index, 51, arrowY - 3);
                graphics.setClip(0x33, arrowY - 4, 0xe, 0xb);
                graphics.setColor(0x000000);
                graphics.drawRect(51, arrowY - 4, 13, 10);

                drawMarker(5, 0x9e - bottomOffset + 20, 0);
            }
        }
    }

    private static void drawSelectableSprite(int x, int y, int index, boolean choose) {
        Player2 player = Player2.selectionSprite;

        // Cargar animación según estado
        if (screenState == 2) {
            player = Player2.selectionSpriteAlt;
            player.setAnimation(31 + index, true);

            if (index == 0) {
                y += 2;
            }
        } else if (index == 0) {
            player.setAnimation(choose ? 1 : 6, false);
        } else if (index == 1) {
            player.setAnimation(choose ? 4 : 9, false);
        } else if (index == 2) {
            player.setAnimation(choose ? 3 : 8, false);
        } else {
            player.setAnimation(choose ? 2 : 7, false);
        }

        // && binds tighter than ||. Outside screenState 2, a chosen sprite always animates; in
        // screenState 2, only when animFrame2 % 4 is 2 or 3 and screenId is 51.
        if (choose && (screenState != 2 || (animFrame2 % 4) > 1 && screenId == 51)) {
            player.animate();
        }
        player.animation.drawFrame(graphics, x, y, false, false, player.currentFrame, 0);
    }

    private static void drawOverlaySprite(int x, int y, int index, boolean isOverlay, boolean blinkOverlay) {
        Player2 sprite = Player2.selectionSprite;

        if (isOverlay) {
            sprite = Player2.overlaySprite;

            if (blinkOverlay) {
                // Reiniciar animación
                sprite.setAnimation(6 + index, true);
            }
        } else {
            // Icono estático
            Player2.iconSprite.animation.drawFrame(graphics, x, y, false, false, index, 0);
        }

        if (isOverlay) {
            sprite.animate();
            sprite.animation.drawFrame(graphics, x, y, false, false, sprite.currentFrame, 0);
        }
    }

    // =========================================================================
    // Sistema de Dibujo de Texto
    // =========================================================================

    private static int drawTextLine(Graphics g, String text, int x, int y, int alignment, int anchor, int color) {
        return drawWrappedText(g, text, x, y, alignment, anchor, color, false);
    }

    private static int drawWrappedText(Graphics g, String text, int x, int y, int alignment, int anchor, int color, boolean wrapMode) {
        // A null text draws nothing and reports 0.
        if (text == null) {
            return 0;
        }

        // drawText takes anchor before alignment, so these two are passed in the opposite order to
        // this method's parameters.
        return drawText(g, text, 0, text.length(), x, y, anchor, alignment, color, wrapMode);
    }

    // =========================================================================
    // Utilidades
    // =========================================================================

    private static int countLines(String txt) {

        // Counts '^' separators plus one, so text without any gives 1.
        int contador = 1;
        int pos = -1;
        // Buscar separadores de línea (carácter 94 = ^)
        while ((pos = txt.indexOf('^', pos + 1)) > 0) {
            contador++;
        }
        return contador;
    }

    private static void drawHint() {
        // Renderizar encabezado superior
        drawHeaderBar(
                difficulty4 < 2
                ? 0x82 : 0x83, false
        );
        // Avanzar contador de animación
        counterD++;
        // Mantener contador en rango válido
        if (counterD > 0x0f) {
            // counterD cycles through 0..15.
            counterD = 0x00;
        }

        // Obtener mensaje de hint
        String hint = texts[GameState.hintIndex];

        int maxWidth = emptyMarkerImage.getWidth() + 10;

        // Dividir texto en líneas de ancho fijo
        hint = fitText(hint, maxWidth, 168);

        // One line more than the text, so the panel leaves a spare line.
        int lines = countLines(hint) + 1;

        // For 3 text lines of height 12, this gives 48, so the panel starts at y 164 - 48 + 22 =
        // 138 and the text at 140.
        int hintHeight = lines * bufA[2];

        // Renderizar fondo del panel de hint
        if (animStep < 44) {

            // Calcular posición Y final
            int y = 164 - hintHeight + 22;

            // Renderizar fondo semi-transparente
            drawScrollBar(y, hintHeight, 50, 0x7f187b05);

            if (animStep >= 44) {
                animStep = 0x2b; // Valor final (43)
            }
        }

        // Renderizar texto del hint
        drawTextLines(hint, maxWidth, 168 - hintHeight + 20, 8, 1, 1, 3, -1);

        // Renderizar flecha inferior
        drawMarker(5, 0xb6 - bottomOffset - hintHeight + 15, 0);
    }

    /**
     * Limpia las barras superior e inferior y dibuja el texto de la barra inferior.
     */
    private static void drawHeaderBar(int textIndex, boolean isSecondLevel) {

        // Limpiar área y renderizar fondos
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(0x000000);

        // Screen states 9 and 13 leave both bars undrawn.
        if (screenState != 9 && screenState != 0xd) {
            // Barra superior de 24px
            graphics.fillRect(0, 0, 0xb0, 24);
            // Barra inferior de 24px o 16px según parámetro
            graphics.fillRect(0, 0xcd - (isSecondLevel ? 24 : 16), 0xb0, isSecondLevel ? 24 : 16);
        }

        // Renderizar contenido
        if (textIndex != -1) {
            // Text indexes 0x82, 0x83 and 0x104 are drawn at x 174; all others at x 8 with colour
            // 3.
            if (textIndex == 0x82 || textIndex == 0x83 || textIndex == 0x104) {
                drawTextLine(graphics, texts[textIndex], 174, 0xca, 2, 12, 0);
            } else { // Otra cosa: texto a la izquierda
                drawTextLine(graphics, texts[textIndex], 8, 0xca, 2, 9, 3);
            }
        }

        // Renderizar indicador de control opcional (0x83 o condiciones especiales)
        if (textIndex == 0x83 || GameState.skipAllowed || (gameMode == 6 && (GameState.hintIndex == 0x1c9 || GameState.hintIndex == 0x1be))) {
            if (!compactSave) {
                drawTextLine(graphics, texts[0x1eb], 8, 0xca, 2, 9, 0);
            }
        }
    }

    private static void updateHeader() {
        // Encabezado con barra inferior alta
        if (GameState.phase == 0xf || GameState.phase == 0x12) {
            drawHeaderBar(-1, true);
        } // Encabezado simple
        else if (GameState.phase == 0x10) {
            drawHeaderBar(-1, false);
        }
    }

    private static void drawProgressBar2() {
        int verticalOffset = 0;
        if (gameMode == 6) {
            verticalOffset = 20;
        }

        barVisible
                = ((GameState.phase == 0 && difficulty2 != 99)
                || GameState.forceBar)
                && (Unit.current == null || Unit.current.controller.mode == 0)
                && Unit.focus != null
                && Unit.focus.isVisible()
                && Unit.rangeMin != Unit.rangeMax;

        // In game mode 6 the bar shows only on stages 11 and 29.
        if (gameMode == 6 && GameState.stage != 11 && GameState.stage != 29) {
            barVisible = false;
        }

        if (!barVisible) {

            if (GameState.phase == 0) {
                // Posicionar contador en el centro
                messageVisible = true;
                // When the bar is hidden in phase 0, the counter restarts at the middle (half of
                // 66) heading right.
                counterE = barLeft + 33;
            }
            return;
        }

        int barImageHeight = audioPlayer.heights[2] - 2;
        barHeight = 66;

        if (GameState.isSpecialMode() && GameState.specialFlag) {
            barHeight -= 26;
        }

        int rangeTotal = Unit.rangeMax - Unit.rangeMin;
        if (rangeTotal == 0) {
            rangeTotal = 1;
        }

        // This maps the range -9216..9216 onto the 66 px bar. For range -18432..18432, the width
        // is 18432 * 66 / 36864 = 33 and the start is barLeft + 9216 * 66 / 36864 = barLeft + 16.
        int greenBarWidth = 18432 * barHeight / rangeTotal;
        int greenBarStart = barLeft + (-9216 - Unit.rangeMin) * barHeight / rangeTotal;

        if (GameState.isSpecialMode() && GameState.specialFlag) {
            greenBarStart += 13;
        }

        // Despite its name, greenBarEnd holds a width. It is cut so the window never passes
        // barLeft + 66.
        int greenBarEnd = greenBarStart + greenBarWidth > barLeft + 66 ? barLeft + 66 - greenBarStart
                : greenBarWidth;
        // A window starting left of the bar is cut at barLeft, and its width shrinks by the same
        // amount.
        if (greenBarStart < barLeft) {
            greenBarEnd = greenBarStart + greenBarEnd - barLeft;
            greenBarStart = barLeft;
        }

        // The window is never narrower than 2 px, so it stays visible.
        if (greenBarEnd < 2) {
            greenBarEnd = 2;
        }

        int greenBarPosition = greenBarStart - barLeft;
        int counterPosition = greenBarPosition > 66 ? barLeft + 66 : greenBarStart;

        graphics.setClip(barLeft, barTop - verticalOffset,
                audioPlayer.widths[2], audioPlayer.heights[2]);

        audioPlayer.drawFrame(graphics, 2, barLeft, barTop - verticalOffset, 0);

        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(0x000000);
        // The black fills cover the bar interior on both sides of the window, leaving the frame
        // image visible only inside it. They are inset 1 px from the frame.
        graphics.fillRect(barLeft + 1, barTop + 1 - verticalOffset, counterPosition - barLeft - 1,
                barImageHeight);
        graphics.fillRect(counterPosition + greenBarEnd, barTop + 1 - verticalOffset,
                barLeft + audioPlayer.widths[2] - (counterPosition + greenBarEnd + 1), barImageHeight);
        int counterWidth = audioPlayer.widths[4];
        // This centres frame 4 on counterE. A width of 7 gives counterE - 4.
        int counterX = counterE - (counterWidth + 1) / 2;

        audioPlayer.drawFrame(graphics, 4, counterX, barTop - 2 - verticalOffset, 0);

        // The || group lets the counter keep moving whenever phase is not 0 and subPhase is not
        // 10, whatever the unit checks say.
        if (Unit.playState != 3 && Unit.focus.action != 4
                && Player2.state != 2
                && Player2.state != 9
                && (Unit.focus == null
                || Unit.focus.state != 4)
                || (GameState.phase != 0
                && GameState.subPhase != 10)) {

            if (messageVisible) {
                counterE += 4;
            } else {
                counterE -= 4;
            }

            // The counter moves 4 px per frame and bounces between barLeft and barLeft + 66,
            // flipping messageVisible at each end.
            if (counterE >= barLeft + 66) {
                counterE = barLeft + 66;
                messageVisible = false;
            } else if (counterE <= barLeft) {
                counterE = barLeft;
                messageVisible = true;
            }
        }
    }

    private static void drawStatusList() {
        if (GameState.overlayState == 0) {
            int[] rowIds = new int[4];
            int rowCount = 0;
            switch (GameState.subPhase) {
                case 5:
                    if (GameState.isSpecialMode()) {
                        rowIds[rowCount++] = 0x147;
                        rowIds[rowCount++] = 0x148;
                        rowIds[rowCount++] = 0x149;
                        rowIds[rowCount++] = 0x14a;
                    }
                    break;
                case 6:
                    rowIds[rowCount++] = 0x14f;
                    rowIds[rowCount++] = 0x150;
                    if (GameState.isSpecialMode()) {
                        rowIds[rowCount++] = 0x14c;
                    } else {
                        // In case 6 outside special mode, a pending unit's nameplate is drawn once
                        // and the pending slot is then cleared to -1.
                        if (GameState.pendingUnit != -1) {
                            drawNameplate(GameState.activeSquad.units[GameState.pendingUnit], true);
                            GameState.pendingUnit = -1;
                        }
                    }
                    break;
                case 9:
                    rowIds[rowCount++] = 0x14d;
                    rowIds[rowCount++] = 0x14b;
                    break;
            }
            if (rowCount > 0) {
                // The title sits one row above the list. With 2 rows it is at y 153 and the rows
                // at 162 and 171.
                drawTextLine(graphics, texts[0x121], 3, 180 - (rowCount + 1) * 9, 2, 1, 0);
                for (int i = 0; i < rowCount; i++) {
                    drawTextLine(graphics, texts[rowIds[i]], 3, 180 + (i - rowCount) * 9, 2, 1, 0);
                }
            }
        }
    }

    private static void drawDeferredPopup() {
        if (actorAlive) {
            Player2.actorSprite.posX = actorAtk;
            Player2.actorSprite.posY = actorDef;
            Player2.actorSprite.draw(graphics, viewX, viewY);
            Player2.actorSprite.animate();
            // The actor is drawn once per time actorAlive is set. It is drawn before animating,
            // the opposite of drawPopup.
            actorAlive = false;
        }
    }

}
