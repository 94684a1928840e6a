package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PlayerData implements Screen {

    public static int screenWidth;
    public static int screenHeight;

    private Random random;
    private GlyphTextRenderer battleMap;
    private City[] cities;
    private int[][] adjacency;
    private Faction[] players;
    private int currentPlayer;

    private int alertCity = -1;
    private int elapsedTicks = 0;
    private int score = 0;
    private int[] scores;
    private int choiceIndex = 0;                // menu choice index
    public int phase = 1;
    public int focusIndex = 0;
    public int cursor2 = 0;

    private Image background;
    private Image boardImage;
    private Image backgroundImage2;
    private UiPanel boardButton;
    private UiPanel actionPanel;
    private UiPanel cityInfoPanel;
    private UiPanel ambiencePlayer;
    private UiPanel centerDialog;
    private PathPoint cursor;
    private boolean actionPending;
    private Vector[] messageQueues;
    private boolean paused;

    private int animFrame = 0;
    private int animFrameCount = 0;

    private Effect animation;
    public int scrollX;
    public int monthNumber;
    private UiPanel bgmPlayer;
    private UiPanel endSprite;
    private int menuIndex;
    private int menuState;
    private int activeNode = -1;

    private int endIndex = -1;

    public int aiThreshold = 0;

    private boolean hasTarget;

    private int eventCode = -1;

    private int bonusB = 0;

    public int campaignFlag;
    public int accel;

    private int delay = 0;
    private int countdown = 0;

    private void setButtonFlags(boolean active, boolean flagged) {
        boardButton.active = active;
        boardButton.flagged = flagged;
    }

    // Drives the tutorial dialog: shows each message and advances the tutorial step on confirm.
    private void handleConfirm() {
        if (ambiencePlayer != null && ambiencePlayer.active) {
            ambiencePlayer.sprite.setPosition(ambiencePlayer.state, ambiencePlayer.index);
            if (ambiencePlayer.state == 0 && ambiencePlayer.sprite.isAnimationDone()) {
                ambiencePlayer.setStateAndIndex(1, -1);
                FontRenderer.getInstance().show(getMessage(accel), Keys.defaultFont, 222, 78, 4, false);
                return;
            }

            if (ambiencePlayer.state == 1) {
                if (Keys.isFirePressed() || Keys.isDownPressed()) {
                    BaseLayer.clearInput();
                    if (FontRenderer.getInstance().position < FontRenderer.getInstance().limit - FontRenderer.getInstance().margin) {
                        if (FontRenderer.getInstance().state == 1) {
                            FontRenderer.getInstance().setPhase(1);
                            FontRenderer.getInstance().setState(3);
                        }
                    } else if (!FontRenderer.getInstance().complete
                               && FontRenderer.getInstance().state == 1) {
                        FontRenderer.getInstance().setState(4);
                        countdown = 4;
                    }
                }

                // Fires once when countdown reaches exactly zero; it keeps decreasing every frame
                // after that, so a negative start (as for step 36) keeps this block from firing
                // again.
                if (FontRenderer.getInstance().complete && --countdown == 0) {
                    if (campaignFlag == 1) {
                        // Steps up to 10, except 8, just chain to the next message; 8, 11, 12 and
                        // 14 hand control back to the board instead.
                        if (accel <= 10 && accel != 8) {
                            accel++;
                            FontRenderer.getInstance().show(getMessage(accel), Keys.defaultFont, 222, 78, 4, false);
                        } else if (accel == 8) {
                            ambiencePlayer.active = false;
                            delay = 0;
                            countdown = 10;
                            // delay was just reset to 0, so this is the player's first city.
                            byte home = players[0].getCity(delay).getNameIndex();
                            cursor.setPosition(cities[home].getPopulation(), cities[home].getWealth());
                            setButtonFlags(true, true);
                        } else if (accel == 11) {
                            ambiencePlayer.active = false;
                            startTimer(5);
                            alertCity = -1;
                            int home = 0;
                            cursor.setPosition(cities[23].getPopulation(), cities[23].getWealth());
                            setButtonFlags(true, true);
                        } else if (accel == 12) {
                            accel = 13;
                            ambiencePlayer.active = false;
                            actionPanel.active = true;
                            setButtonFlags(true, false);
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                        } else if (accel == 14) {
                            accel = 15;
                            ambiencePlayer.active = false;
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                            saveSection(4);
                        }
                    } else if (campaignFlag == 2) {
                        if (accel == 16 || accel == 20 || accel == 30) {
                            ambiencePlayer.active = false;
                            actionPanel.active = true;
                            setButtonFlags(true, false);
                        } else if (accel == 17 || accel == 21) {
                            accel++;
                            ambiencePlayer.active = false;
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                        }
                    }

                    // Checked whatever campaignFlag is. The cursor stays on the alerted city while
                    // alertCity is swapped for the player's nearest city; the return keeps the
                    // step-36 check from running on this pass.
                    if (accel == 33) {
                        cursor.setPosition(cities[alertCity].getPopulation(), cities[alertCity].getWealth());
                        // pick the player's own city closest to the alerted one
                        byte nearest = players[0].getCity(0).getNameIndex();
                        // Larger than any distance expected on the board, so the first city always
                        // replaces the default.
                        int minDist = 10000000;
                        for (int i = 0; i < players[0].getCityCount(); i++) {
                            City o = players[0].getCity(i);
                            int dx = cities[alertCity].getPopulation() - o.getPopulation();
                            int dy = cities[alertCity].getWealth() - o.getWealth();
                            int dist = (int) isqrt((long) (dx * dx + dy * dy));
                            if (minDist > dist) {
                                minDist = dist;
                                nearest = o.getNameIndex();
                            }
                        }
                        alertCity = nearest;
                        setButtonFlags(true, true);
                        boardButton.setStateAndIndex(1, -1);
                        menuState = 11;
                        ambiencePlayer.active = false;
                        centerDialog.active = true;
                        centerDialog.setStateAndIndex(0, 1);
                        accel = 34;
                        return;
                    }
                    if (accel == 36) {
                        ambiencePlayer.active = false;
                        countdown = -10;
                        startTimer(5);
                    }
                }
            }
        }
    }

    private boolean isNodeUnderCursor(int cityIndex) {
        int ax = cities[cityIndex].getPopulation() - 14;
        int ay = cities[cityIndex].getWealth() - 14;
        int cx = cursor.x - 5;
        int cy = cursor.y - 8;
        // Overlap test between a 28x28 box centred on the city and a 10x8 box above and left of
        // the cursor point; e.g. city at (100,100) and cursor at (95,120) give cy 112 ≤ 114, so it
        // counts as under the cursor.
        return ax + 28 >= cx && ay + 28 >= cy && cx + 10 >= ax && cy + 8 >= ay;
    }

    private void startTimer(int seconds) {
        elapsedTicks = 0;
        score = seconds * 100;
    }

    private boolean isTimerDone() {
        // Each call adds 100, so startTimer(5) finishes on the fifth call. True is returned only
        // on the call that reaches the limit; later calls return false until the timer is
        // restarted.
        if (elapsedTicks < score) {
            elapsedTicks += 100;
            if (elapsedTicks >= score) {
                return true;
            }
        }
        return false;
    }

    private boolean advanceTimerSkippable() {
        if (elapsedTicks < score) {
            elapsedTicks += 100;
            // Fire ends the wait early, but only while the timer is still running; clearing input
            // keeps the same press from also confirming the next screen.
            if (elapsedTicks >= score || Keys.isFirePressed()) {
                BaseLayer.clearInput();
                return true;
            }
        }
        return false;
    }

    private void updateCursorSelection() {
        // Only the first city in array order under the cursor is taken; once one is held, the
        // cursor snaps to it instead of searching.
        if (alertCity == -1) {
            for (int i = 0; i < cities.length; i++) {
                if (isNodeUnderCursor(i)) {
                    alertCity = i;
                    cursor.setPosition(cities[i].getPopulation(), cities[i].getWealth());
                    cityInfoPanel.active = true;
                    cityInfoPanel.setStateAndIndex(0, 1);
                    setButtonFlags(true, true);
                    Hud.getInstance().refresh();
                    break;
                }
            }
        } else {
            cursor.setPosition(cities[alertCity].getPopulation(), cities[alertCity].getWealth());
        }
    }

    private void releaseSelection() {
        startTimer(5);
        boardButton.setStateAndIndex(1, 1);
        // The selection survives release only while the cursor still overlaps the held city.
        if (alertCity != -1 && !isNodeUnderCursor(alertCity)) {
            alertCity = -1;
            cityInfoPanel.active = false;
        }
        Hud.getInstance().refresh();
    }

    private void buildMenuOptions(int cityIndex) {
        choiceIndex = 0;
        // Choice n sits 50 px to the right of choice 0.
        cursor.setPosition(44 + choiceIndex * 50, 29 + 278);
        // Options are only rebuilt for player 0 and for size types 0 and 1; otherwise the previous
        // scores array is kept.
        if (currentPlayer == 0) {
            if (cities[cityIndex].getAllegiance() == 0) {
                if (cities[cityIndex].getSizeType() == 0) {
                    scores = new int[]{0, 1, 2, 4};
                } else if (cities[cityIndex].getSizeType() == 1) {
                    scores = new int[]{0, 1, 3, 4};
                }
            } else {
                scores = new int[]{5, 6, 7};
            }
        }
    }

    private void setShowingMenu(boolean showing) {
        actionPending = showing;
        if (actionPending) {
            cursor.setPosition(25 + 2, 22 + 279);
        } else {
            cursor.setPosition(187, 22 + 279);
        }
    }

    private void setSliderPos(int v) {
        // Clamped to the range 204..303.
        if (v < 204) {
            v = 204;
        } else if (v > 303) {
            v = 303;
        }
        scrollX = v;
    }


    private void setSoundLevel(int v) {
        // Values above 12 wrap back to 1; nothing below 1 is corrected.
        if (v > 12) {
            v = 1;
        }
        monthNumber = v;
    }


    public final int getStartNodeId() {
        return players[0].getStartNodeId();
    }


    public final void setStartNodeId(int i) {
        players[0].setStartNodeId(i);
    }

    private boolean hasForeignNeighbor(int cityNameIndex) {
        int n = players[currentPlayer].getCityCount();
        for (int ci = 0; ci < n; ci++) {
            City owned = players[currentPlayer].getCity(ci);
            // adjacency is indexed by name index, which doubles as the index into cities.
            for (int nb = 0; nb < adjacency[owned.getNameIndex()].length; nb++) {
                if (adjacency[owned.getNameIndex()][nb] == cityNameIndex
                    && cities[adjacency[owned.getNameIndex()][nb]].getAllegiance() != currentPlayer) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyPenalty() {
        // A city with allegiance 0 loses the complement of aiThreshold; e.g. with aiThreshold 30
        // it loses 70 soldiers, any other city loses 30.
        if (cities[activeNode].getAllegiance() == 0) {
            bonusB = 100 - aiThreshold;
        } else {
            bonusB = aiThreshold;
        }
        cities[activeNode].addSoldiers(-bonusB);
        eventCode = 10;
        menuState = 2;
        cityInfoPanel.active = false;
        actionPanel.active = true;
        actionPanel.setStateAndIndex(5, 1);
        setButtonFlags(true, true);
    }

    private int findNextFreeRoute(int from) {
        int result = -1;
        int n = players.length;
        // Searches the players after from, wrapping round, and stops at currentPlayer, so
        // currentPlayer itself is never returned; -1 means every other player checked was
        // eliminated.
        int j = (from + 1) % n;
        while (currentPlayer != j) {
            if (!players[j].isEliminated()) {
                result = j;
                break;
            }
            j = (j + 1) % n;
        }
        return result;
    }

    private static int clampedLevel(int scoreVal) {
        // e.g. 0 gives 2, 2 gives 6, and 3 or more is capped at 8; negative input is not raised.
        int v = 2 + scoreVal * 2;
        return v > 8 ? 8 : v;
    }

    private void buildPathSegments() {
        paused = true;
        int i;
        int to;
        // Old queues are dropped before rebuilding so no segments from a previous animation are
        // replayed.
        if (messageQueues != null) {
            for (i = 0; i < messageQueues.length; i++) {
                messageQueues[i] = null;
            }
            messageQueues = null;
        }
        animFrame = 0;
        animFrameCount = 0;
        if (!hasTarget) {
            Effect e = new Effect(backgroundImage2,
                                      cities[activeNode].getPopulation(),
                                      cities[activeNode].getWealth());
            messageQueues = new Vector[1];
            messageQueues[0] = new Vector(3, 2);
            messageQueues[0].addElement(e);
            animFrameCount = messageQueues[0].size();
            // Created once and reused by later calls.
            if (animation == null) {
                animation = new Effect(backgroundImage2, 45, 310);
            }

        } else if (currentPlayer == 0) {
            // one path from each adjacent city the player owns; the end city is chosen at random
            Vector vector = new Vector();

            for (i = 0; i < adjacency[activeNode].length; i++) {
                to = adjacency[activeNode][i];
                if (cities[to].getAllegiance() == currentPlayer) {
                    vector.addElement(new Integer(to));
                }
            }

            messageQueues = new Vector[vector.size()];

            for (i = 0; i < messageQueues.length; i++) {
                messageQueues[i] = new Vector(3, 2);
                addLineSegment(((Integer) vector.elementAt(i)).intValue(), activeNode, messageQueues[i]);
                // The frame count follows the longest path, so the animation runs until every path
                // has finished.
                if (messageQueues[i].size() > animFrameCount) {
                    animFrameCount = messageQueues[i].size();
                }
            }

            endIndex = (Integer) vector.elementAt(Math.abs(random.nextInt()) % vector.size());
        } else {
            // Other players use the endIndex chosen before this call rather than a random one.
            messageQueues = new Vector[1];
            messageQueues[0] = new Vector(3, 2);
            addLineSegment(endIndex, activeNode, messageQueues[0]);
            animFrameCount = messageQueues[0].size();

        }
    }

}
