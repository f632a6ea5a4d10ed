/*
 * Draws the parts of one monitor frame onto the shared frameCanvas: the hex pads, the six
 * memory-slot buttons, the label and counter line with its edit buttons, the monitor rows in
 * either a text or a hex/ASCII layout, and a scrollbar. Every method is static and reads layout,
 * bitmap, paint and state fields reached through MainActivity rather than taking parameters. Tap
 * feedback follows one pattern: a pressed flag and its timestamp are set elsewhere, and the draw
 * method that shows the press also clears the flag once its time is up, so the effect ends only if
 * frames keep being drawn. toHexDigit and toHexString turn values into the uppercase hex text used
 * by the counter and the hex column.
 */
package com.ralvalor.usbserialmonitor;

/**
 * Has only static members; extending MainActivity lets them name that class's static fields
 * without qualifying them.
 */
public class MonitorRenderer extends MainActivity {

    /**
     * Returns one uppercase hex character for the low four bits of val, ignoring the higher bits.
     */
    public static String toHexDigit(int val) {
        // Masking keeps any int in 0 to 15, so 26 (0x1A) gives "A" and -1 gives "F".
        int masked = val & 0x0f;
        // Exactly one of the sixteen tests below matches a masked value, so the result always has
        // one character and is never empty.
        String out = "";
        if (masked == 0) out += "0";
        if (masked == 1) out += "1";
        if (masked == 2) out += "2";
        if (masked == 3) out += "3";
        if (masked == 4) out += "4";
        if (masked == 5) out += "5";
        if (masked == 6) out += "6";
        if (masked == 7) out += "7";
        if (masked == 8) out += "8";
        if (masked == 9) out += "9";
        if (masked == 10) out += "A";
        if (masked == 11) out += "B";
        if (masked == 12) out += "C";
        if (masked == 13) out += "D";
        if (masked == 14) out += "E";
        if (masked == 15) out += "F";
        return out;
    }

    // Hex pads 0-F: highlighted for 300 ms after a tap, otherwise plain or dimmed
    public static void drawHexPads() {
        // A press takes precedence over the enabled state, so a tapped pad is highlighted even
        // while selection is off or altIcon is set.
        if (select0Pressed) {
            // The flag is cleared only once more than 300 ms have passed, yet this frame still
            // draws the highlight; the next frame falls through to the plain or dimmed branch.
            if (System.currentTimeMillis() - select0PressedAt > 300) {
                select0Pressed = false;
            }
            frameCanvas.drawBitmap(pad0Button, pad0ButtonLeft, pad0ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            // A null paint draws the bitmap at full strength, which marks the pad as usable.
            frameCanvas.drawBitmap(pad0Button, pad0ButtonLeft, pad0ButtonTop, null);
        } else {
            // Reached when selection is off or altIcon is set, so the pad is drawn with idlePaint.
            frameCanvas.drawBitmap(pad0Button, pad0ButtonLeft, pad0ButtonTop, idlePaint);
        }

        // Pads 1 to 15 repeat the pad-0 pattern, each with its own pressed flag, timestamp, bitmap
        // and position, so a change to the timing or paints must be made in all sixteen blocks.
        if (select1Pressed) {
            if (System.currentTimeMillis() - select1PressedAt > 300) {
                select1Pressed = false;
            }
            frameCanvas.drawBitmap(pad1Button, pad1ButtonLeft, pad1ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad1Button, pad1ButtonLeft, pad1ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad1Button, pad1ButtonLeft, pad1ButtonTop, idlePaint);
        }

        if (select2Pressed) {
            if (System.currentTimeMillis() - select2PressedAt > 300) {
                select2Pressed = false;
            }
            frameCanvas.drawBitmap(pad2Button, pad2ButtonLeft, pad2ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad2Button, pad2ButtonLeft, pad2ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad2Button, pad2ButtonLeft, pad2ButtonTop, idlePaint);
        }

        if (select3Pressed) {
            if (System.currentTimeMillis() - select3PressedAt > 300) {
                select3Pressed = false;
            }
            frameCanvas.drawBitmap(pad3Button, pad3ButtonLeft, pad3ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad3Button, pad3ButtonLeft, pad3ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad3Button, pad3ButtonLeft, pad3ButtonTop, idlePaint);
        }

        if (select4Pressed) {
            if (System.currentTimeMillis() - select4PressedAt > 300) {
                select4Pressed = false;
            }
            frameCanvas.drawBitmap(pad4Button, pad4ButtonLeft, pad4ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad4Button, pad4ButtonLeft, pad4ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad4Button, pad4ButtonLeft, pad4ButtonTop, idlePaint);
        }

        if (select5Pressed) {
            if (System.currentTimeMillis() - select5PressedAt > 300) {
                select5Pressed = false;
            }
            frameCanvas.drawBitmap(pad5Button, pad5ButtonLeft, pad5ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad5Button, pad5ButtonLeft, pad5ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad5Button, pad5ButtonLeft, pad5ButtonTop, idlePaint);
        }

        if (select6Pressed) {
            if (System.currentTimeMillis() - select6PressedAt > 300) {
                select6Pressed = false;
            }
            frameCanvas.drawBitmap(pad6Button, pad6ButtonLeft, pad6ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad6Button, pad6ButtonLeft, pad6ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad6Button, pad6ButtonLeft, pad6ButtonTop, idlePaint);
        }

        if (select7Pressed) {
            if (System.currentTimeMillis() - select7PressedAt > 300) {
                select7Pressed = false;
            }
            frameCanvas.drawBitmap(pad7Button, pad7ButtonLeft, pad7ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad7Button, pad7ButtonLeft, pad7ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad7Button, pad7ButtonLeft, pad7ButtonTop, idlePaint);
        }

        if (select8Pressed) {
            if (System.currentTimeMillis() - select8PressedAt > 300) {
                select8Pressed = false;
            }
            frameCanvas.drawBitmap(pad8Button, pad8ButtonLeft, pad8ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad8Button, pad8ButtonLeft, pad8ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad8Button, pad8ButtonLeft, pad8ButtonTop, idlePaint);
        }

        if (select9Pressed) {
            if (System.currentTimeMillis() - select9PressedAt > 300) {
                select9Pressed = false;
            }
            frameCanvas.drawBitmap(pad9Button, pad9ButtonLeft, pad9ButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(pad9Button, pad9ButtonLeft, pad9ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(pad9Button, pad9ButtonLeft, pad9ButtonTop, idlePaint);
        }

        // Values 10 to 15 use the letter bitmaps padA to padF, with the numeric flags select10 to
        // select15.
        if (select10Pressed) {
            if (System.currentTimeMillis() - select10PressedAt > 300) {
                select10Pressed = false;
            }
            frameCanvas.drawBitmap(padAButton, padAButtonLeft, padAButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padAButton, padAButtonLeft, padAButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padAButton, padAButtonLeft, padAButtonTop, idlePaint);
        }

        if (select11Pressed) {
            if (System.currentTimeMillis() - select11PressedAt > 300) {
                select11Pressed = false;
            }
            frameCanvas.drawBitmap(padBButton, padBButtonLeft, padBButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padBButton, padBButtonLeft, padBButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padBButton, padBButtonLeft, padBButtonTop, idlePaint);
        }

        if (select12Pressed) {
            if (System.currentTimeMillis() - select12PressedAt > 300) {
                select12Pressed = false;
            }
            frameCanvas.drawBitmap(padCButton, padCButtonLeft, padCButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padCButton, padCButtonLeft, padCButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padCButton, padCButtonLeft, padCButtonTop, idlePaint);
        }

        if (select13Pressed) {
            if (System.currentTimeMillis() - select13PressedAt > 300) {
                select13Pressed = false;
            }
            frameCanvas.drawBitmap(padDButton, padDButtonLeft, padDButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padDButton, padDButtonLeft, padDButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padDButton, padDButtonLeft, padDButtonTop, idlePaint);
        }

        if (select14Pressed) {
            if (System.currentTimeMillis() - select14PressedAt > 300) {
                select14Pressed = false;
            }
            frameCanvas.drawBitmap(padEButton, padEButtonLeft, padEButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padEButton, padEButtonLeft, padEButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padEButton, padEButtonLeft, padEButtonTop, idlePaint);
        }

        if (select15Pressed) {
            if (System.currentTimeMillis() - select15PressedAt > 300) {
                select15Pressed = false;
            }
            frameCanvas.drawBitmap(padFButton, padFButtonLeft, padFButtonTop, highlightPaint);
        } else if (selectEnabled && !altIcon) {
            frameCanvas.drawBitmap(padFButton, padFButtonLeft, padFButtonTop, null);
        } else {
            frameCanvas.drawBitmap(padFButton, padFButtonLeft, padFButtonTop, idlePaint);
        }
    }

    /**
     * Draws memory buttons 1 to 6, each in one of four states: pressed, altIcon, available, or
     * dimmed. Slot n's availability reads slotLengths[n], so index 0 is left to the counter line's
     * buttons.
     */
    public static void drawMemoryButtons() {
        // Scratch values reused by every slot's fade; each pressed slot in swap mode recomputes
        // them before use.
        int fadeAlpha;
        int fadeValue;

        // As with the pads, the flag expires after 300 ms but the current frame still draws the
        // pressed look.
        if (slot1Pressed) {
            if (System.currentTimeMillis() - slot1PressedAt > 300) {
                slot1Pressed = false;
            }
            if (slot1SwapMode) {
                // alpha falls from 255 to 0 over 300 ms
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot1PressedAt) * 255.0F / 300.0F);
                // Past 300 ms the formula goes negative, so it is clamped to 0; at 150 ms it gives
                // 255 - 127.5, truncated to 127.
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                // Above 255 happens only if the clock reads earlier than slot1PressedAt, making
                // the elapsed time negative.
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                // Layers are stacked: the selected bitmap, the plain button over it, then the
                // plain button again with the fading alpha, so the button starts out drawn twice
                // and settles to one normal copy.
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m1ButtonSelected, m1ButtonLeft, m1ButtonTop, null);
                frameCanvas.drawBitmap(m1Button, m1ButtonLeft, m1ButtonTop, null);
                frameCanvas.drawBitmap(m1Button, m1ButtonLeft, m1ButtonTop, fadePaint);
            } else {
                // Outside swap mode a press shows the separate highlight bitmap alone, with no
                // fade.
                frameCanvas.drawBitmap(m1ButtonHighlight, m1ButtonLeft, m1ButtonTop, null);
            }
        } else if (altIcon) {
            // altIcon is tested before availability, so in that mode every idle slot gets the same
            // altPaint look whatever its length.
            frameCanvas.drawBitmap(m1ButtonSelected, m1ButtonLeft, m1ButtonTop, null);
            frameCanvas.drawBitmap(m1Button, m1ButtonLeft, m1ButtonTop, altPaint);
        } else if (padActive && slotLengths[1] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m1ButtonSelected, m1ButtonLeft, m1ButtonTop, null);
            frameCanvas.drawBitmap(m1Button, m1ButtonLeft, m1ButtonTop, null);
        } else {
            // Both layers take dimPaint, so an empty or inactive slot is drawn with dimPaint
            // rather than at full strength.
            frameCanvas.drawBitmap(m1ButtonSelected, m1ButtonLeft, m1ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m1Button, m1ButtonLeft, m1ButtonTop, dimPaint);
        }

        // Slots 2 to 6 repeat slot 1 with their own flag, timestamp, swap mode, bitmaps and
        // slotLengths index equal to the slot number.
        if (slot2Pressed) {
            if (System.currentTimeMillis() - slot2PressedAt > 300) {
                slot2Pressed = false;
            }
            if (slot2SwapMode) {
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot2PressedAt) * 255.0F / 300.0F);
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m2ButtonSelected, m2ButtonLeft, m2ButtonTop, null);
                frameCanvas.drawBitmap(m2Button, m2ButtonLeft, m2ButtonTop, null);
                frameCanvas.drawBitmap(m2Button, m2ButtonLeft, m2ButtonTop, fadePaint);
            } else {
                frameCanvas.drawBitmap(m2ButtonHighlight, m2ButtonLeft, m2ButtonTop, null);
            }
        } else if (altIcon) {
            frameCanvas.drawBitmap(m2ButtonSelected, m2ButtonLeft, m2ButtonTop, null);
            frameCanvas.drawBitmap(m2Button, m2ButtonLeft, m2ButtonTop, altPaint);
        } else if (padActive && slotLengths[2] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m2ButtonSelected, m2ButtonLeft, m2ButtonTop, null);
            frameCanvas.drawBitmap(m2Button, m2ButtonLeft, m2ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(m2ButtonSelected, m2ButtonLeft, m2ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m2Button, m2ButtonLeft, m2ButtonTop, dimPaint);
        }

        if (slot3Pressed) {
            if (System.currentTimeMillis() - slot3PressedAt > 300) {
                slot3Pressed = false;
            }
            if (slot3SwapMode) {
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot3PressedAt) * 255.0F / 300.0F);
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m3ButtonSelected, m3ButtonLeft, m3ButtonTop, null);
                frameCanvas.drawBitmap(m3Button, m3ButtonLeft, m3ButtonTop, null);
                frameCanvas.drawBitmap(m3Button, m3ButtonLeft, m3ButtonTop, fadePaint);
            } else {
                frameCanvas.drawBitmap(m3ButtonHighlight, m3ButtonLeft, m3ButtonTop, null);
            }
        } else if (altIcon) {
            frameCanvas.drawBitmap(m3ButtonSelected, m3ButtonLeft, m3ButtonTop, null);
            frameCanvas.drawBitmap(m3Button, m3ButtonLeft, m3ButtonTop, altPaint);
        } else if (padActive && slotLengths[3] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m3ButtonSelected, m3ButtonLeft, m3ButtonTop, null);
            frameCanvas.drawBitmap(m3Button, m3ButtonLeft, m3ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(m3ButtonSelected, m3ButtonLeft, m3ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m3Button, m3ButtonLeft, m3ButtonTop, dimPaint);
        }

        if (slot4Pressed) {
            if (System.currentTimeMillis() - slot4PressedAt > 300) {
                slot4Pressed = false;
            }
            if (slot4SwapMode) {
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot4PressedAt) * 255.0F / 300.0F);
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m4ButtonSelected, m4ButtonLeft, m4ButtonTop, null);
                frameCanvas.drawBitmap(m4Button, m4ButtonLeft, m4ButtonTop, null);
                frameCanvas.drawBitmap(m4Button, m4ButtonLeft, m4ButtonTop, fadePaint);
            } else {
                frameCanvas.drawBitmap(m4ButtonHighlight, m4ButtonLeft, m4ButtonTop, null);
            }
        } else if (altIcon) {
            frameCanvas.drawBitmap(m4ButtonSelected, m4ButtonLeft, m4ButtonTop, null);
            frameCanvas.drawBitmap(m4Button, m4ButtonLeft, m4ButtonTop, altPaint);
        } else if (padActive && slotLengths[4] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m4ButtonSelected, m4ButtonLeft, m4ButtonTop, null);
            frameCanvas.drawBitmap(m4Button, m4ButtonLeft, m4ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(m4ButtonSelected, m4ButtonLeft, m4ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m4Button, m4ButtonLeft, m4ButtonTop, dimPaint);
        }

        if (slot5Pressed) {
            if (System.currentTimeMillis() - slot5PressedAt > 300) {
                slot5Pressed = false;
            }
            if (slot5SwapMode) {
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot5PressedAt) * 255.0F / 300.0F);
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m5ButtonSelected, m5ButtonLeft, m5ButtonTop, null);
                frameCanvas.drawBitmap(m5Button, m5ButtonLeft, m5ButtonTop, null);
                frameCanvas.drawBitmap(m5Button, m5ButtonLeft, m5ButtonTop, fadePaint);
            } else {
                frameCanvas.drawBitmap(m5ButtonHighlight, m5ButtonLeft, m5ButtonTop, null);
            }
        } else if (altIcon) {
            frameCanvas.drawBitmap(m5ButtonSelected, m5ButtonLeft, m5ButtonTop, null);
            frameCanvas.drawBitmap(m5Button, m5ButtonLeft, m5ButtonTop, altPaint);
        } else if (padActive && slotLengths[5] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m5ButtonSelected, m5ButtonLeft, m5ButtonTop, null);
            frameCanvas.drawBitmap(m5Button, m5ButtonLeft, m5ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(m5ButtonSelected, m5ButtonLeft, m5ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m5Button, m5ButtonLeft, m5ButtonTop, dimPaint);
        }

        // The last slot checks slotLengths[6], so slotLengths needs at least seven entries.
        if (slot6Pressed) {
            if (System.currentTimeMillis() - slot6PressedAt > 300) {
                slot6Pressed = false;
            }
            if (slot6SwapMode) {
                fadeValue = (int) (255.0F - (System.currentTimeMillis() - slot6PressedAt) * 255.0F / 300.0F);
                fadeAlpha = fadeValue < 0 ? 0 : fadeValue;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                fadePaint.setAlpha(fadeAlpha);
                frameCanvas.drawBitmap(m6ButtonSelected, m6ButtonLeft, m6ButtonTop, null);
                frameCanvas.drawBitmap(m6Button, m6ButtonLeft, m6ButtonTop, null);
                frameCanvas.drawBitmap(m6Button, m6ButtonLeft, m6ButtonTop, fadePaint);
            } else {
                frameCanvas.drawBitmap(m6ButtonHighlight, m6ButtonLeft, m6ButtonTop, null);
            }
        } else if (altIcon) {
            frameCanvas.drawBitmap(m6ButtonSelected, m6ButtonLeft, m6ButtonTop, null);
            frameCanvas.drawBitmap(m6Button, m6ButtonLeft, m6ButtonTop, altPaint);
        } else if (padActive && slotLengths[6] > 0 || memoryButtonRecall) {
            frameCanvas.drawBitmap(m6ButtonSelected, m6ButtonLeft, m6ButtonTop, null);
            frameCanvas.drawBitmap(m6Button, m6ButtonLeft, m6ButtonTop, null);
        } else {
            frameCanvas.drawBitmap(m6ButtonSelected, m6ButtonLeft, m6ButtonTop, dimPaint);
            frameCanvas.drawBitmap(m6Button, m6ButtonLeft, m6ButtonTop, dimPaint);
        }
    }

    /**
     * Draws the label line with the pending counter, then the edit, decrement and delete-all
     * buttons; each button may clear its own pressed flag.
     */
    public static void drawCounterLine() {
        String label;
        // hexMode picks the label's format; both formatters are passed 0.
        if (hexMode) {
            label = SlotStore.formatHex(0);
        } else {
            label = SlotStore.formatDecimal(0);
        }

        // Width is measured with textPaint even when the clipped paint draws the text, so the
        // overflow test uses textPaint's metrics.
        float labelWidth = textPaint.measureText(label);
        if (labelWidth > maxLabelWidth) {
            // too wide: cover the start of the label and fade its edge out over 32 px
            frameCanvas.drawText(label, clippedLabelLeft, labelBaseline, clippedTextPaint);
            // The rectangle spans x = 0 to labelLeft in topPaint, covering text drawn left of
            // labelLeft.
            frameCanvas.drawRect(0, labelFadeTop, labelLeft, labelFadeBottom, topPaint);
            // Flooring aligns the first fade line to a whole pixel column.
            float gx = (float) Math.floor(labelLeft);
            int alpha = 255;
            int iter = 0;
            // Exactly 32 one-pixel lines: the first at alpha 255, each next one 8 lower, the last
            // at 255 - 31 * 8 = 7, so alpha never reaches zero or goes negative.
            do {
                scanPaint.setAlpha(alpha);
                frameCanvas.drawLine(gx, labelFadeTop, gx, labelFadeBottom, scanPaint);
                gx = gx + 1;
                alpha = alpha - 8;
                iter++;
            } while (iter < 32);
            // Only the low four bits of pendingCount show, as a single digit after a space: 18
            // (0x12) appears as " 2".
            if (dataReady) {
                // In the clipped layout the counter is drawn at clippedLabelLeft, the label's
                // start, not after its end.
                frameCanvas.drawText(" " + MonitorRenderer.toHexDigit(pendingCount), clippedLabelLeft, counterBaseline, counterPaint);
            }
        } else {
            frameCanvas.drawText(label, labelLeft, labelBaseline, textPaint);
            if (dataReady) {
                // Placed at labelLeft plus the measured width, so it follows the label's last
                // character directly.
                frameCanvas.drawText(" " + MonitorRenderer.toHexDigit(pendingCount), labelLeft + labelWidth, counterBaseline, counterPaint);
            }
        }

        // The edit button keeps its pressed look for 800 ms, longer than the 400 ms used by the
        // two buttons below.
        if (longPress) {
            if (System.currentTimeMillis() - longPressAt > 800) {
                longPress = false;
            }
            frameCanvas.drawBitmap(editButton, editButtonLeft, editButtonTop, pressedPaint);
        } else {
            frameCanvas.drawBitmap(editButton, editButtonLeft, editButtonTop, null);
        }

        // While pressed the button shows pressedPaint even if slotLengths[0] has just become 0.
        if (decrementPressed) {
            if (System.currentTimeMillis() - decrementPressedAt > 400) {
                decrementPressed = false;
            }
            frameCanvas.drawBitmap(decrementButton, decrementButtonLeft, decrementButtonTop, pressedPaint);
        } else if (slotLengths[0] > 0) {
            frameCanvas.drawBitmap(decrementButton, decrementButtonLeft, decrementButtonTop, null);
        } else {
            frameCanvas.drawBitmap(decrementButton, decrementButtonLeft, decrementButtonTop, disabledPaint);
        }

        // Same timing and enable rule as the decrement button, also keyed on slotLengths[0].
        if (deleteAllPressed) {
            if (System.currentTimeMillis() - deleteAllPressedAt > 400) {
                deleteAllPressed = false;
            }
            frameCanvas.drawBitmap(deleteAllButton, deleteAllButtonLeft, deleteAllButtonTop, pressedPaint);
        } else if (slotLengths[0] > 0) {
            frameCanvas.drawBitmap(deleteAllButton, deleteAllButtonLeft, deleteAllButtonTop, null);
        } else {
            frameCanvas.drawBitmap(deleteAllButton, deleteAllButtonLeft, deleteAllButtonTop, disabledPaint);
        }
    }

    /**
     * Draws the text-mode monitor, a 32-column character grid read from screenChars, screenMarks
     * and screenHighlights.
     */
    public static void drawMonitorRows() {
        // The first drawn row is the whole part of the scroll position. The fractional part shifts
        // every row up: with scrollPosition 12.25 and rowHeight 20, rows start at index 12 and 5
        // px above monitorTop.
        int sc = (int) Math.floor(scrollPosition);
        float scAdj = monitorTop - (scrollPosition - sc) * rowHeight;
        // The last row index is the scroll position plus the visible row count, rounded down,
        // capped at cursorRow so rows past the cursor are never read.
        int sr = (int) Math.floor(scrollPosition + visibleRows);
        if (sr > cursorRow) sr = cursorRow;
        // The background is filled from the shifted top to rowAreaBottom before any text, so text
        // draws over it.
        frameCanvas.drawRect(monitorLeft, scAdj, monitorRight, rowAreaBottom, rowPaint);
        // Baselines start rowBaselineOffset below the shifted top and step by rowHeight.
        float tt = scAdj + rowBaselineOffset;
        // The bound is inclusive, so visibleRows + 1 rows are drawn when not capped, covering the
        // partly shown row at the bottom; the screen arrays need index sr to exist, which the cap
        // ties to cursorRow.
        for (int iter = sc; iter <= sr; iter++) {
            float pp = monitorLeft + textLeftMargin;
            // Each row has 32 columns, each advanced by charWidth. Cells with no mark are skipped
            // but still take their width.
            for (int col = 0; col < 32; col++) {
                // Only marked cells draw; screenHighlights picks the paint, and unmarked cells
                // leave the background showing.
                if (screenMarks[iter][col]) {
                    if (screenHighlights[iter][col]) {
                        frameCanvas.drawText(String.valueOf(screenChars[iter][col]), pp, tt, highlightTextPaint);
                    } else {
                        frameCanvas.drawText(String.valueOf(screenChars[iter][col]), pp, tt, normalTextPaint);
                    }
                }
                pp = pp + charWidth;
            }
            tt = tt + rowHeight;
        }
        // When the monitor is full a warning is drawn over the rows, half a row height above
        // monitorBottom.
        if (monitorFull) {
            float typeStart = monitorLeft + textLeftMargin;
            float bufStart = monitorBottom - rowHeight * 0.5F;
            frameCanvas.drawText("<<< Monitor Full - Tap Clear to Continue >>>", typeStart, bufStart, warningPaint);
        }
    }

    /**
     * Sizes the scrollbar thumb from the visible share and scroll share of the current list:
     * rightListSize in hex mode, cursorRow otherwise.
     */
    public static void drawScrollbar() {
        // hi: visible share of all rows, lo: scroll position as a share of all rows
        float hi, lo;
        if (hexMode) {
            // Nothing is drawn when everything fits; with a non-negative visibleRows this also
            // rules out dividing by a zero size.
            if (rightListSize <= visibleRows) return;
            hi = visibleRows / rightListSize;
            lo = scrollPosition / rightListSize;
        } else {
            if (cursorRow <= visibleRows) return;
            hi = visibleRows / cursorRow;
            lo = scrollPosition / cursorRow;
        }

        // The thumb top is lo of the way down the monitor height: with monitorTop 100,
        // monitorHeight 400 and lo 0.5 it starts at 300.
        float newStart = monitorTop + monitorHeight * lo;
        // Clamping keeps the thumb from starting above the track, such as when scrollPosition is
        // negative.
        if (newStart < monitorTop) newStart = monitorTop;
        // The thumb is hi of the height long and cut off at monitorBottom: with hi 0.25 the thumb
        // above ends at 400, and starting at 450 it would end at 500 if monitorBottom is 500.
        float newStop = newStart + monitorHeight * hi;
        if (newStop > monitorBottom) newStop = monitorBottom;

        // Untouched, the track above and below the thumb uses rowBgPaint and the thumb
        // lowerRowPaint.
        if (!scrollbarTouched) {
            frameCanvas.drawRect(scrollbarLeft, monitorTop, scrollbarRight, newStart, rowBgPaint);
            frameCanvas.drawRect(scrollbarLeft, newStop, scrollbarRight, monitorBottom, rowBgPaint);
            frameCanvas.drawRect(scrollbarLeft, newStart, scrollbarRight, newStop, lowerRowPaint);
        } else {
            // While touched, the track switches to highlightRowPaint and the thumb to linePaint.
            frameCanvas.drawRect(scrollbarLeft, monitorTop, scrollbarRight, newStart, highlightRowPaint);
            frameCanvas.drawRect(scrollbarLeft, newStop, scrollbarRight, monitorBottom, highlightRowPaint);
            frameCanvas.drawRect(scrollbarLeft, newStart, scrollbarRight, newStop, linePaint);
        }
    }

    /**
     * Draws the hex view: each display row shows 8 cells, as two hex digits per cell on the left
     * and the characters themselves on the right.
     */
    public static void drawHexAsciiRows() {
        int sc = (int) Math.floor(scrollPosition);
        float scAdj = monitorTop - (scrollPosition - sc) * rowHeight;
        int sr = (int) Math.floor(scrollPosition + visibleRows);
        // Capped at rightListSize, and the inclusive loop below reads that index, so leftOffsets
        // and tabStops need rightListSize + 1 entries.
        if (sr > rightListSize) sr = rightListSize;
        // alternating background stripes, three character widths each, behind the hex bytes
        float fl = monitorLeft;
        float cw = charWidth * 3;
        int side = 0;
        // Four passes draw eight stripes, three widths each, ending 24 character widths right of
        // monitorLeft.
        do {
            frameCanvas.drawRect(fl, scAdj, fl + cw, rowAreaBottom, rowPaint);
            fl = fl + cw;
            frameCanvas.drawRect(fl, scAdj, fl + cw, rowAreaBottom, altColumnPaint);
            fl = fl + cw;
            side++;
        } while (side < 4);
        // The rest of the row area, from the stripes' end to monitorRight, takes asciiAreaPaint.
        frameCanvas.drawRect(fl, scAdj, monitorRight, rowAreaBottom, asciiAreaPaint);

        float tt = scAdj + rowBaselineOffset;
        for (int iter = sc; iter <= sr; iter++) {
            // Each display row maps to a screen row (leftOffsets) and a starting column
            // (tabStops), so several display rows can read different 8-cell runs of one screen
            // row.
            int li = leftOffsets[iter];
            int tbr = tabStops[iter];
            // The hex column starts one character width in from hexLeftMargin.
            float cp = monitorLeft + hexLeftMargin + charWidth;
            // Eight cells at three widths each put the last hex pair at 21 to 23 widths past the
            // hex start, so the character column at 23.1 widths follows just after it.
            float pp = cp + (charWidth * 23.1F);
            // Reads columns tbr to tbr + 7, so each tabStops entry must leave room for 8 columns
            // in the screen arrays.
            for (int col = tbr; col < tbr + 8; col++) {
                if (screenMarks[li][col]) {
                    if (screenHighlights[li][col]) {
                        frameCanvas.drawText(String.valueOf(screenChars[li][col]), pp, tt, highlightTextPaint);
                        // The cast keeps the low 8 bits of the char code. 'A' (65) prints as
                        // "41", and a code above 255 such as 0x141 also prints as "41".
                        byte bite = (byte) screenChars[li][col];
                        frameCanvas.drawText(toHexString(bite), cp, tt, highlightTextPaint);
                    } else {
                        frameCanvas.drawText(String.valueOf(screenChars[li][col]), pp, tt, normalTextPaint);
                        byte bite = (byte) screenChars[li][col];
                        frameCanvas.drawText(toHexString(bite), cp, tt, normalTextPaint);
                    }
                }
                // Each cell takes three widths in the hex column, two digits plus a gap; unmarked
                // cells advance too, keeping columns aligned.
                cp = cp + (charWidth + charWidth + charWidth);
                pp = pp + charWidth;
            }
            tt = tt + rowHeight;
        }
        // The same full-monitor warning as in text mode, at the same position.
        if (monitorFull) {
            float cp = monitorLeft + textLeftMargin;
            float buf = monitorBottom - rowHeight * 0.5F;
            frameCanvas.drawText("<<< Monitor Full - Tap Clear to Continue >>>", cp, buf, warningPaint);
        }
    }

    /**
     * Returns exactly two uppercase hex characters for b, high nibble first.
     */
    public static String toHexString(final byte b) {
        // b is sign-extended to int, so the mask is needed: (byte) 0xC8 is -56, and & 0xf0 then
        // >>> 4 gives 12, "C".
        int upper = (b & 0xf0) >>> 4;
        int lower = b & 0x0f;
        String out = "";
        int iter = 0;
        // Runs twice: the first pass writes the high digit, then lower is moved into upper so the
        // same tests write the low digit; 0xC8 gives "C8".
        do {
            if (upper == 0) out += "0";
            if (upper == 1) out += "1";
            if (upper == 2) out += "2";
            if (upper == 3) out += "3";
            if (upper == 4) out += "4";
            if (upper == 5) out += "5";
            if (upper == 6) out += "6";
            if (upper == 7) out += "7";
            if (upper == 8) out += "8";
            if (upper == 9) out += "9";
            if (upper == 10) out += "A";
            if (upper == 11) out += "B";
            if (upper == 12) out += "C";
            if (upper == 13) out += "D";
            if (upper == 14) out += "E";
            if (upper == 15) out += "F";
            // After this copy the original high nibble is gone, and the loop's second pass reads
            // the low nibble.
            upper = lower;
            iter++;
        } while (iter != 2);
        return out;
    }
}
