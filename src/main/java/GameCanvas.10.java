import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    public static int cameraY;
    public static long frameTime;
    public static long startTime = System.currentTimeMillis();
    public static int counter;
    public static int screenState;
    public static boolean gameOver;
    private static Graphics graphics;
    public static boolean isActive;
    public static String[] texts;
    public static int state;
    public static byte[][] cupBytes;
    public static Player2 activeSprite;
    public static short[][] boardCells;
    private static int cursorRow2;
    private static int cursorCol;
    public static int chosenCard;
    public static int blockRow;
    private static int cursorOrigin;
    private static int rangeEnd;
    public static int screenId;
    public static int cursorY3;
    private static boolean active;
    private static int dropOffset;
    private static int ammo2;
    private static Image background;
    private static Image background2;
    private static Image arrowIcon;
    private static Image fontImage;
    private static Image emptyMarkerImage;
    private static Image imgFrame20;
    private static Image barImage;
    private static Image arrowImage;
    public static int difficulty4;
    public static boolean autoPlay2;
    private static boolean inputLocked;
    public static int pendingCounter;
    public static byte[] attributes;
    public static byte[] ballState;
    public static byte[] deckArray;
    private static int scrollY;
    private static int baseX;
    private static String statusText2;
    private static boolean clipEnabled;
    private static boolean confirmed;
    public static int animStep;
    public static int animFrame;
    public static boolean inputLocked2;
    public static boolean finished;
    public static boolean musicEnabled;
    public static int coinValue;
    private static int frameCount2;
    public static int cornerCount;
    private static int animFrame2;
    private static int currentRow;
    private static int columnCursor;
    private static int cursorStep;
    private static int scrollOffset;
    private static int manaCost;
    private static int difficultyIndex;
    private static int cursorCol2;
    private static int[] buffValues;
    private static int itemIndex;
    public static boolean autoSave;
    public static int cursorX2;
    private static int lastPressed;
    public static int homeGoals;
    public static int awayGoals;
    public static boolean compactSave;
    public static boolean inSubMenu;
    private static boolean dirtyFlag;
    private static int flipState;
    private static int alphaValue;
    public static int difficulty2;
    public static long elapsedMillis;
    public static int minutes;
    public static int seconds;
    public static int limit;
    public static int dropCount;
    public static int lapSeconds;
    private static int cooldownTimer;
    private static boolean hasSpecial;
    private static boolean alarmTriggered;
    private static boolean dirtyFlag2;
    public static int viewX;
    public static int viewY;
    public static int barMax;
    public static byte[] itemBytes;
    public static int windTimer;
    public static boolean autoPlay3;
    public static int itemCount;
    public static int actorHp;
    public static int count;
    public static int dragY;
    public static boolean moving;
    private static long[] timestamps;
    public static int gameMode;
    public static int hudHeight;
    public static short[][] animFrames;
    private static int animIndex;
    private static byte[] animBytes;
    private static String[] hintsC;
    private static byte[] cellFlags;
    public static int countryIndex;
    private static byte[] dataD;
    private static boolean autoPlay;
    private static boolean effectDone;
    private static short[] effectXs;
    private static short[] boardSquares;
    private static short[] itemsA;
    private static short[] itemsB;
    private static short[] itemsC;
    private static byte countA;
    private static byte countB;
    private static int currentLevel2;
    private static int cursorOffset;
    private static int activeCardIndex;
    private static boolean flagAp;
    private static int rankIndex;
    private static int screenMode;
    private static boolean detailOpen;
    private static boolean hasCampaign;
    private static boolean exploreMode;
    private static boolean hasBonus;
    private static int cameraMinY;
    private static int cameraMaxX;
    private static int cameraZoom;
    private static int gameType;
    private static boolean altFlag;
    public static int cursorSpeed;
    public static int brightness;
    private static int bitmask;
    private static final int[] pageSizes;
    public static boolean flipSides;
    private static boolean canSave;
    private static boolean recordDirty;
    private static int altScore;
    public static int extraCounter;
    private static int lastLevel;
    private static byte[] dataBlock;
    private static int currentStage;
    public static boolean debugEnabled;
    private static final int[] stageFlags;
    private static int compareResult;
    private static StringBuffer[] cellTexts;

    /**
     * Switches to the screen given by command. The shared prologue resets the cursor and scroll
     * fields for every screen before the per-command setup, and most branches return right after
     * their setup.
     */
    public static void onCommand(int command)
    {
        frameCount2 = 0;
        // One-shot key latch. It runs only while inputLocked2 is clear, and inputLocked2 is set
        // even when neither key is down. Commands 107 and 3 pass only once compactSave is set.
        if(!inputLocked2 && (command != 107 && command != 3 || compactSave) && command != 106 && command != 136 && screenState != 8 && coinValue <= 5)
        {
            if(isPressedNow(0x2100))
                musicEnabled = true;
            else
            if(isPressedNow(4096))
                finished = true;
            inputLocked2 = true;
        }
        // This runs after the latch test, which is skipped when coinValue is above 5. In that case
        // both latched flags and the lock are cleared, and coinValue restarts from 0.
        if(coinValue > 5)
        {
            musicEnabled = false;
            finished = false;
            inputLocked2 = false;
            coinValue = 0;
        }
        // Scroll position survives only when leaving screen 3 or when entering it through command
        // 3.
        if(screenId != 3 && command != 3)
            resetScroll();
        // screenId still holds the screen being left here, because it is overwritten below.
        // Leaving screen 103 resets these values to their defaults, so this check must stay before
        // that assignment.
        if(screenId == 103)
        {
            dirtyFlag2 = false;
            confirmed = false;
            homeGoals = 5;
            awayGoals = 5;
            lastPressed = 2;
        }
        screenId = command;
        dirtyFlag = true;
        cursorStep = 0;
        currentRow = 0;
        animFrame2 = 0;
        scrollOffset = 0;
        pendingCounter = 0;
        baseX = 176;
        scrollY = 89;
        animFrame = 0;
        manaCost = 0;
        // screenId already equals command at this point, so hintsC is kept only when entering 103
        // or while screenMode is 5.
        if(screenId != 103 && screenMode != 5)
            hintsC = null;
        if(command == 103)
        {
            if(screenMode != 0)
            {
                cameraMaxX = 0;
                // The board is cleared for every gameType except 8, which is cleared only at
                // currentLevel2 0. activeCardIndex becomes -2 only if boardSquares is not empty.
                if(gameType == 8 && currentLevel2 == 0 || gameType != 8)
                {
                    for(int i1 = 0; i1 < boardSquares.length; i1++)
                    {
                        boardSquares[i1] = -1;
                        activeCardIndex = -2;
                    }
    
                }
            }
            detailOpen = false;
            cursorRow2 = 0;
            if(screenMode == 0)
            {
                cursorCol = 0;
                if(hasCampaign)
                    rangeEnd = 95;
                else
                    rangeEnd = 87;
            } 
            else if(gameType == 5)
            {
                // Eight slots per zoom step, so cameraZoom 2 gives columns 48 to 55.
                cursorCol = 32 + cameraZoom * 8;
                rangeEnd = cursorCol + 7;
            } else if(gameType == 3)
            {
                cursorCol = 32;
                rangeEnd = 79;
            } else if(gameType == 0)
            {
                cursorCol = 0;
                rangeEnd = 91;
            } else if(gameType == 1 || gameType == 4)
            {
                cursorCol = 0;
                rangeEnd = 31;
            } else if(gameType == 8)
            {
                cursorCol = 32;
                rangeEnd = 79;
            } else if(gameType == 6 || gameType == 7 || gameType == 2 && !hasBonus)
            {
                cursorCol = 0;
                rangeEnd = 7;
            } else if(gameType == 2 && hasBonus)
            {
                cursorCol = 96;
                rangeEnd = 103;
            }
            // If no gameType branch matched, cursorCol and rangeEnd keep their previous values.
            chosenCard = cursorCol;
            blockRow = 0;
            cursorOrigin = cursorCol;
            cursorCol2 = 0;
            // cursorRow2 was zeroed above, so both buffers start from row 0 of boardCells at
            // cursorCol.
            buffValues[0] = buffValues[1] = boardCells[cursorRow2][cursorCol];
            buildUnit(cursorCol2, buffValues[0], 0);
            return;
        }
        if(command == 140)
        {
            // recordDirty is read after this call, so the call decides whether the flow moves on
            // to screen 141 or to screen 123.
            syncRecordStore(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());
            if(recordDirty)
            {
                syncRecordStore(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());    	
                // The nested call runs the whole screen switch again, so screenId ends as 141 and
                // the cursor fields are reset once more.
                onCommand(141);
                return;
            }
            // The screen-switch prologue does not touch these three fields, so values set before
            // switching to 123 survive into that screen.
            countryIndex = 0;
            inputLocked = true;
            dropOffset = 3;
            onCommand(123);
            return;
        }
        if(command == 124 || command == 53)
        {
            currentRow = 1;
            return;
        }
        if(command == 106)
        {
            cornerCount = 0;
            int eventCount = animIndex;
            // six-byte event records: byte 1 is the scorer, byte 5 the assisting player
            for(int i1 = 0; i1 < eventCount; i1++)
            {
                // Only records whose byte 0 equals byte 2, and whose scorer and assist indexes are
                // below 11, are counted. A byte 0 of 0 credits the home team; any other value
                // credits the away team.
                if(animBytes[i1 * 6] == animBytes[i1 * 6 + 2] && animBytes[i1 * 6 + 1] < 11 && animBytes[i1 * 6 + 5] < 11)
                {
                    if(animBytes[i1 * 6] == 0)
                    {
                        if(screenMode != 0)
                        {
                            countA++;
                            itemsA[animBytes[i1 * 6 + 1]]++;
                            // An assist byte of -1 or 0 credits no assist, so player 0 never
                            // receives one. itemsB is kept for the home side only.
                            if(animBytes[i1 * 6 + 5] != -1 && animBytes[i1 * 6 + 5] != 0)
                                itemsB[animBytes[i1 * 6 + 5]]++;
                        }
                        GameState.homeTeam.players[animBytes[i1 * 6 + 1]].goalsScored++;
                        if(animBytes[i1 * 6 + 5] != -1 && animBytes[i1 * 6 + 5] != 0)
                            GameState.homeTeam.players[animBytes[i1 * 6 + 5]].assists++;
                    } else
                    {
                        if(screenMode != 0)
                            countB++;
                        GameState.awayTeam.players[animBytes[i1 * 6 + 1]].goalsScored++;
                        if(animBytes[i1 * 6 + 5] != -1 && animBytes[i1 * 6 + 5] != 0)
                            GameState.awayTeam.players[animBytes[i1 * 6 + 5]].assists++;
                    }
                }
            }
    
            for(int i1 = 0; i1 < 2; i1++)
            {
                for(int i2 = 0; i2 < 11; i2++)
                {
                    GameState team = i1 == 0 ? GameState.homeTeam : GameState.awayTeam;
                    // Every dataD entry used here must be at least 2. A value of 0 or 1 gives a
                    // zero divisor, and the divisions below then throw ArithmeticException.
                    int divisor = dataD[difficultyIndex] / 2;
                    // Example with divisor 2 for a home player in a 2-1 win: 12 passes/6 = 2, 6
                    // tackles/6 = 1, 8 shots/8 = 1, no saves, 1 goal gives 1, no assists gives 0,
                    // and the win gives +1. That is 6+2+1+1+0+1+0+1 = 12, clamped to 10 below. The
                    // result term is +1, 0 or -1 for the home side and is negated for the away
                    // side.
                    team.players[i2].rating = 6 + team.players[i2].passCount / (3 * divisor) + team.players[i2].tackleCount / (3 * divisor) + team.players[i2].shotCount / (4 * divisor) + team.players[i2].saveCount / (2 * divisor) + (team.players[i2].goalsScored + 1) / 2 + (team.players[i2].assists + 1) / 2 + (team != GameState.homeTeam ? -1 : 1) * (GameState.homeTeam.goals <= GameState.awayTeam.goals ? GameState.homeTeam.goals >= GameState.awayTeam.goals ? 0 : -1 : 1);
                    if(team.players[i2].rating < 3)
                        team.players[i2].rating = 3;
                    else
                    if(team.players[i2].rating > 10)
                        team.players[i2].rating = 10;
                    if(screenMode != 0 && i1 == 0)
                        itemsC[i2] = (short)((team.players[i2].rating * 100 + itemsC[i2] * currentLevel2) / (currentLevel2 + 1));
                    // In screenMode 4 this overwrites the value from the line above and restarts
                    // the average at level 15. At level 15 the old value has weight 0, so the
                    // result is rating*100.
                    if(screenMode == 4 && currentLevel2 > 14 && i1 == 0)
                        itemsC[i2] = (short)((team.players[i2].rating * 100 + itemsC[i2] * (currentLevel2 - 15)) / (currentLevel2 - 14));
                }
    
            }
            cameraMinY = 6 + (GameState.homeTeam.goals <= GameState.awayTeam.goals ? GameState.homeTeam.goals >= GameState.awayTeam.goals ? 0 : -1 : 1);
            return;
        }
        if(command == 114 || command == 126)
        {
            // Nothing is saved for command 126, nor for command 114 at currentLevel2 7 with
            // gameType 3 or lower.
            if(command == 114 && (currentLevel2 != 7 || gameType > 3))
                if(exploreMode)
                {
                    syncRecordStoreSized(true, "cl_sav9");
                } else
                if(gameType == 5)
                {
                    // The key is "cl_sav" plus gameType plus cameraZoom, so gameType 5 at zoom 2
                    // gives "cl_sav52". The key choice here must match command 110, otherwise a
                    // saved slot cannot be read back.
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).append(cameraZoom).toString());
                } else
                if(gameType == 2 && hasBonus)
                {
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).append("1").toString());
                } else
                {
                    syncRecordStoreSized(true, (new StringBuffer()).append("cl_sav").append(gameType).toString());
                }
            if(screenMode == 1)
            {
                // Here each row holds four entries, so activeCardIndex 13 gives row 3. The other
                // modes use 8 or 16 entries per row.
                rankIndex = activeCardIndex >> 2;
                currentRow = rankIndex;
            } else
            if(screenMode == 4)
            {
                if(currentLevel2 > 14)
                {
                    // If no effectXs entry matches, rankIndex keeps its previous value.
                    for(int i1 = 0; i1 < 16; i1++)
                        if(effectXs[i1] == activeCardIndex)
                            rankIndex = i1 / 4;
    
                } else
                {
                    rankIndex = activeCardIndex >> 3;
                }
                currentRow = rankIndex;
            } else
            if(gameType == 5)
            {
                rankIndex = 0;
                currentRow = rankIndex;
                scrollOffset = currentLevel2 != 0 ? altScore : activeCardIndex;
                // Only one page is subtracted, so the value is expected to be below twice
                // pageSizes[cameraZoom].
                if(scrollOffset >= pageSizes[cameraZoom])
                    scrollOffset -= pageSizes[cameraZoom];
            } else
            {
                rankIndex = activeCardIndex >> 4;
                currentRow = rankIndex;
                scrollOffset = (currentLevel2 != 0 ? altScore : activeCardIndex) % 16;
            }
            buildMenuItems();
            cursorOffset = 0;
            return;
        }
        if(command == 101)
        {
            currentRow = difficulty4;
            autoSave = false;
            active = false;
            screenMode = 0;
            GameState.firstSide = 0;
            GameState.secondSide = 1;
            currentStage = 0;
            canSave = false;
            hasBonus = false;
            currentLevel2 = 0;
            gameMode = 0;
            Player2.titleSprite.setAnimation(43, true);
            Player2.titleSprite.restart();
            return;
        }
        if(command == 130)
        {
            animStep = 0;
            return;
        }
        if(command == 125)
        {
            // With lastLevel 0 nothing is built, and currentRow stays at 0 from the prologue.
            if(lastLevel == 0)
            {
                SpriteSet.show(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1);
                return;
            }
            currentRow = lastLevel;
            // Little-endian 16-bit value from bytes 1 and 2 of a three-byte record. The mask stops
            // the low byte's sign from spreading; for example, bytes 0x2C and 0x01 give 300.
            buildUnit(0, dataBlock[itemIndex * 3 + 1] & 0xff | dataBlock[itemIndex * 3 + 2] << 8 & 0xff00, 0);
            return;
        }
        if(command == 104 && screenMode != 0)
        {
            cursorX2 = 0;
            buildUnit(0, boardSquares[buffValues[0]], cursorX2 / 2);
            buildUnit(1, boardSquares[buffValues[1]], cursorX2 % 2);
            // When cellFlags[0] equals cellFlags[1] after both builds, the second unit is rebuilt
            // with third argument 1.
            if(cellFlags[0] == cellFlags[1])
            {
                cursorX2 = 1;
                buildUnit(1, boardSquares[buffValues[1]], 1);
            }
            // background2 is null before the load, so a load that throws leaves it null. The
            // exception is ignored.
            if(background2 != null)
                background2 = null;
            try
            {
                background2 = loadImage(texts[607], 0);
            }
            catch(Exception exception1)
            {
            }
            return;
        }
        if(command == 102 || command == 120)
        {
            persistGame(false);
            if(command == 102 && screenMode == 5)
                countryIndex = 0;
            return;
        }
        if(command == 110)
        {
            flagAp = false;
            if(exploreMode)
            {
                // Same key order as for command 114: the explore slot first, then the per-zoom key
                // for gameType 5, then the "1" suffix for gameType 2 with hasBonus.
                syncRecordStoreSized(false, "cl_sav9");
                return;
            }
            if(gameType == 5)
            {
                syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).append(cameraZoom).toString());
                return;
            }
            if(gameType == 2 && hasBonus)
            {
                syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).append("1").toString());
                return;
            }
            syncRecordStoreSized(false, (new StringBuffer()).append("cl_sav").append(gameType).toString());
            return;
        }
        if(command == 105 || command == 51 || command == 109)
        {
            if(command == 51)
                columnCursor = 3;
            if(background2 != null)
                background2 = null;
            try
            {
                background2 = loadImage(texts[606], 0);
            }
            catch(Exception exception1)
            {
            }
            return;
        }
        // Command 104 reaches this branch only when screenMode is 0; otherwise it is handled
        // above.
        if(command == 104 || command == 136)
        {
            if(background2 != null)
                background2 = null;
            try
            {
                background2 = loadImage(texts[607], 0);
            }
            catch(Exception exception1)
            {
            }
            return;
        }
        if(command == 113)
        {
            // Picks the lowest set bit, so bitmask 0b100 gives ammo2 62. With bitmask 0, ammo2
            // keeps its old value.
            for(int i1 = 0; i1 < 32; i1++)
                if((bitmask & 1 << i1) != 0)
                {
                    ammo2 = i1 + 60;
                    break;
                }
    
            active = true;
            if(bitmask == 0)
                active = false;
            // Shifting left and keeping nine bits moves the lowest set bit up by one on each call.
            // 0x100 becomes 0, and active is cleared on the next call.
            bitmask = bitmask << 1 & 0x1ff;
            return;
        }
        if(command == 139)
        {
            currentRow = 1;
            return;
        }
        if(command == 134)
        {
            currentRow = currentStage;
            return;
        }
        if(command == 135)
        {
            scrollY = 170;
            return;
        }
        if(command == 3)
        {
            compactSave = true;
            return;
        }
        if(command == 144)
        {
            canSave = false;
            return;
        }
        if(command == 400)
        {
            for(int i1 = 0; i1 < 3; i1++)
                cellTexts[i1] = new StringBuffer("");
    
        } else
        if(command == 129)
            hasBonus = false;
        else
        if(command == 143)
            cornerCount = 0;
    }


    private static void resetPlayers()
    {
        // zeroed is 1 when screenMode is 0. Form and team ratings are then set to 0 instead of
        // randomRange(0, 10).
        int zeroed = screenMode != 0 ? 0 : 1;
        for(int i2 = 0; i2 < 2; i2++)
        {
            GameState team = GameState.teams[i2];
            for(int i3 = 0; i3 < 11; i3++)
            {
                team.players[i3].setMode(0);
                team.players[i3].form = zeroed != 0 ? 0 : randomRange(0, 10);
            }

            for(int i3 = 0; i3 < 10; i3++)
                team.ratings[i3] = zeroed != 0 ? 0 : randomRange(0, 10);

        }

    }

    private static void resetBoardState()
    {
        GameState.homeTeam.kit = 0;
        GameState.awayTeam.kit = 1;
        if(gameMode == 3)
            GameState.homeTeam.kit = 1;
        else
        if(gameMode == 2)
        {
            GameState.homeTeam.tactic = flipState;
            GameState.homeTeam.tacticStyle = alphaValue;
        }
        // firstSide is 0 when flipSides is set and 1 otherwise. secondSide is always the other
        // one.
        GameState.activeSide = GameState.firstSide = flipSides ? 0 : 1;
        GameState.secondSide = 1 - GameState.firstSide;
        GameState.homeTeam.attacking = flipSides;
        GameState.awayTeam.attacking = !flipSides;
        GameState.stopped = false;
        GameState.phaseTicks = 0;
        for(int i1 = 0; i1 < 12; i1++)
        {
            animFrames[0][i1] = 0;
            animFrames[1][i1] = 0;
        }

        // The previous goals are kept in cursorSpeed and brightness before being cleared.
        // isPhaseComplete and isLeading read them when altFlag is set, so this must run before the
        // goals are zeroed.
        cursorSpeed = GameState.homeTeam.goals;
        brightness = GameState.awayTeam.goals;
        GameState.homeTeam.goals = 0;
        GameState.awayTeam.goals = 0;
        animIndex = 0;
        GameState.currentAction = null;
        GameState.queuedAction = null;
        Unit.holder = null;
        Unit.markers[0] = null;
        Unit.markers[1] = null;
        Unit.markerShown[0] = false;
        Unit.markerShown[1] = false;
        GameState.selectedIndex = -1;
        for(int i1 = 0; i1 < 2; i1++)
        {
            for(int i2 = 0; i2 < 11; i2++)
            {
                GameState.teams[i1].players[i2].resetStats();
                GameState.teams[i1].players[i2].bookings = 0;
            }

        }

    }

    private static void initLevel()
    {
        // resetBoardState runs first because it stores the last scores before zeroing them.
        resetBoardState();
        GameState.resetMatch();
        for(int i1 = 0; i1 < 2; i1++)
        {
            GameState.teams[i1].shotCount = 0;
            GameState.teams[i1].foulCount = 0;
        }

        GameState.paused = false;
        // -2 for difficulty4 0 and 1, and -1 above that.
        GameState.aiOffset = difficulty4 < 2 ? -2 : -1;
        // gameMode 4 skips nextPhase, so difficulty2 keeps its value there unless autoSave sets it
        // to 99 below.
        if(gameMode == 4)
        {
            Player2.placeBall(83968, 0);
            updateCamera(true);
            GameState.phaseMarker = 0;
        } else
        {
            if(gameMode == 2 || gameMode == 6)
            {
                GameState.beginSequence(2, GameState.activeSide, 0, 0);
            } else
            {
                GameState.resetPositions();
                GameState.phaseMarker = -1;
                GameState.previousPhaseMarker = GameState.phaseMarker;
                if(!autoSave)
                {
                    // Only itemBytes[barMax] values 0, 1 and 2 pan the camera; other values leave
                    // it where it is.
                    if(itemBytes[barMax] == 0)
                        panTo(true, 1856, 304, 0, -1);
                    else
                    if(itemBytes[barMax] == 1)
                        panTo(true, 1392, 160, 0, -1);
                    else
                    if(itemBytes[barMax] == 2)
                        panTo(true, 1723, 242, 0, -1);
                    updateCamera(true);
                    setFrameRange(0, 2);
                    GameState.beginSequence(11, GameState.activeSide, 0, 0);
                    Player2.placeBall(0, 0);
                } else
                {
                    GameState.sequenceLocked = false;
                    GameState.sequenceTimer = 0;
                    projectPoint(103936, 0, 0);
                    panTo(true, counter + 60, cameraY - 10, 0, -1);
                    updateCamera(true);
                }
                for(int i1 = 0; i1 < 11; i1++)
                {
                    Unit unit = flipSides ? GameState.homeTeam.players[i1] : GameState.awayTeam.players[i1];
                    unit.worldX = itemBytes[barMax] == 0 ? 1280 : 159232;
                    unit.worldY = itemBytes[barMax] == 0 ? -111616 : -103680;
                    unit.facing = itemBytes[barMax] == 0 ? 4 : 5;
                    unit.updatePosition(true);
                    unit.active = false;
                    unit = flipSides ? GameState.awayTeam.players[i1] : GameState.homeTeam.players[i1];
                    unit.worldX = itemBytes[barMax] == 0 ? 5120 : 162048;
                    unit.worldY = itemBytes[barMax] == 0 ? -111616 : -101376;
                    unit.facing = itemBytes[barMax] == 0 ? 4 : 5;
                    unit.updatePosition(true);
                    unit.active = false;
                }

            }
            // Reset to 0 so that nextPhase starts phase 1.
            difficulty2 = 0;
            nextPhase();
            drawScorePanel();
            Player2 goal;
            (goal = Player2.leftGoal).setAnimation((itemBytes[barMax] == 0 ? 2 : 3), false);
            goal.worldX = itemBytes[barMax] == 0 ? -8960 : -147968;
            goal.worldY = itemBytes[barMax] == 0 ? -91648 : -75776;
            // projectPoint leaves its result in counter and cameraY. They are copied immediately,
            // before the next call overwrites them.
            projectPoint(goal.worldX, goal.worldY, 0);
            goal.screenX = counter;
            goal.screenY = cameraY;
            (goal = Player2.rightGoal).setAnimation((itemBytes[barMax] == 0 ? 0 : 1), false);
            goal.worldX = itemBytes[barMax] == 0 ? 7680 : -133888;
            goal.worldY = itemBytes[barMax] == 0 ? -91648 : -91136;
            projectPoint(goal.worldX, goal.worldY, 0);
            goal.screenX = counter;
            goal.screenY = cameraY;
        }
        if(autoSave)
        {
            // This runs after nextPhase, so it overrides the phase just started.
            difficulty2 = 99;
            GameState.restartCount = 0;
            GameState.activeSide = 0;
            GameState.homeTeam.attacking = true;
            GameState.awayTeam.attacking = false;
            Player2.placeBall(103936, 256);
            updateCamera(true);
            GameState.beginSequence(8, GameState.activeSide, 103936, 0);
        }
        count = 0;
        dragY = 0;
        moving = false;
        autoPlay3 = false;
        resetEffects();
        initParticles();
    }

    public static void beginPlay()
    {
        int i1 = 0;
        setState(5);
        if(!inSubMenu)
        {
            drawViewport(viewX, viewY);
            setupMatchView();
        } else
        {
            applyPacket();
        }
        drawBackgroundLayers(false, true);
        gameOver = true;
        Unit.lastActionTime = 0L;
        Unit.actionCount = 0;
        for(i1 = 0; i1 < 21; i1++)
            GameState.homeTeam.flaggedSlots[i1] = false;

        // Slot flags are read from player status before that status is zeroed further down this
        // loop, so the order inside the loop must stay.
        for(i1 = 0; i1 < 21; i1++)
        {
            assignRandomFlag(0, i1);
            if(i1 < 11)
            {
                // deckArray entries for the first 11 players must be below 21.
                if(GameState.homeTeam.players[i1].status == 2 && screenMode != 0 && screenMode != 5)
                    GameState.homeTeam.flaggedSlots[deckArray[i1]] = true;
                Unit unit = GameState.homeTeam.players[i1];
                GameState.awayTeam.players[i1].status = 0;
                unit.status = 0;
                GameState.homeTeam.players[i1].setMode(0);
                GameState.awayTeam.players[i1].setMode(0);
            }
        }

    }

    public static boolean isPhaseComplete()
    {
        int stageFlag = 0;
        // stageFlags is read only when debugEnabled. Each stage takes three entries, and the first
        // one is used.
        if(debugEnabled)
            stageFlag = stageFlags[3 * currentStage];
        boolean complete = false;
        if(difficulty2 == 2)
        {
            // With altFlag, phase 2 completes unless this score is the previous one with the sides
            // swapped. For example, after 2-1 (cursorSpeed 2, brightness 1), a home 1, away 2
            // result keeps play going.
            complete = !autoPlay || GameState.homeTeam.goals != GameState.awayTeam.goals && !altFlag || altFlag && (GameState.awayTeam.goals != cursorSpeed || GameState.homeTeam.goals != brightness);
        } else if(difficulty2 == 1 && debugEnabled)
        {
            complete = stageFlag == 128 && compareResult != 0;
        } else
        if(difficulty2 == 3 && debugEnabled)
        {
            complete = stageFlag == 1024 && compareResult != 0;
        } else if(difficulty2 == 4)
        {
            complete = !effectDone || GameState.homeTeam.goals != GameState.awayTeam.goals && !altFlag || altFlag && (GameState.awayTeam.goals != cursorSpeed || GameState.homeTeam.goals != brightness) || debugEnabled && stageFlag == 1024 && compareResult != 0;
        } else if(difficulty2 == 99)
        {
            complete = true;
        } else if(difficulty2 == 100)
        {
            // Phases 99 and 100 always complete; any other phase value returns false.
            complete = true;
        }
        return complete;
    }

    public static void advancePhase()
    {
        if(isPhaseComplete())
        {
            if(screenId != 139)
                beginPlay();
            if(debugEnabled)
            {
                if(compareResult > 0)
                    clearCurrentDelay();
                cursorY3 = 136;
            } else
            {
                cursorY3 = 106;
            }
            // Capped at 255.
            if(extraCounter < 255)
                extraCounter++;
        } else
        if(difficulty2 == 4)
        {
            difficulty2 = 99;
            GameState.restartCount = 0;
            GameState.sequenceLocked = false;
            GameState.activeSide = 0;
            GameState.homeTeam.attacking = true;
            GameState.awayTeam.attacking = false;
            GameState.beginSequence(8, GameState.activeSide, 103936, 0);
        } else
        {
            GameState.activeSide = 1 - GameState.activeSide;
            GameState.homeTeam.attacking = !GameState.homeTeam.attacking;
            GameState.awayTeam.attacking = !GameState.awayTeam.attacking;
            GameState.beginSequence(2, GameState.activeSide, 0, 0);
            nextPhase();
        }
        // stopSound failures are ignored.
        try
        {
            stopSound();
        }
        catch(Exception exception1)
        {
        }
    }

    public static boolean isLeading()
    {
        if(difficulty2 == 99)
        {
            // In phase 99 there is no tie-break, so equal totals never lead.
            if(altFlag)
            {
                if(GameState.homeTeam.goals + cursorSpeed > GameState.awayTeam.goals + brightness)
                    return true;
                return false;
            }
            if(GameState.homeTeam.goals > GameState.awayTeam.goals)
                return true;
            return false;
        }
        // With altFlag, each side's goals are added to the stored ones. On equal totals the home
        // side leads only if, with flipSides, cursorSpeed exceeds the current away goals, or,
        // without flipSides, the current home goals exceed brightness.
        if(!altFlag && GameState.homeTeam.goals > GameState.awayTeam.goals || altFlag && (GameState.homeTeam.goals + cursorSpeed > GameState.awayTeam.goals + brightness || GameState.homeTeam.goals + cursorSpeed == GameState.awayTeam.goals + brightness && (flipSides && cursorSpeed > GameState.awayTeam.goals || !flipSides && GameState.homeTeam.goals > brightness)))
            return true;
        return false;
    }

    private static void nextPhase()
    {
        difficulty2++;
        elapsedMillis = 0L;
        // 45 for phase 2, 15 for phase 4, and 0 otherwise.
        minutes = difficulty2 != 2 ? difficulty2 != 4 ? 0 : 15 : 45;
        seconds = 0;
        hasSpecial = false;
        alarmTriggered = false;
        dirtyFlag2 = false;
        cooldownTimer = 0;
        // randomRange(2, 3) in phase 1, and randomRange(2, 5) in the other phases.
        dropCount = randomRange(2, difficulty2 != 1 ? 5 : 3);
        lapSeconds = 0;
        // In phases 1 and 2 the limit is 45 plus dropCount, so dropCount 3 gives 48. Later phases
        // use 15.
        limit = difficulty2 > 2 ? 15 : 45 + dropCount;
    }

}
