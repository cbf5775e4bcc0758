/*
 * Keeps an undo/redo history of up to ten StartStopListener commands in a list, with pointer
 * marking the last applied entry (-1 when everything is undone). addCommand discards redo entries
 * past the pointer, evicts the oldest entry at the cap and appends. undoCommand runs the entry at
 * the pointer through onStart and steps back; redoCommand runs the next entry through onStop and
 * steps forward. Each step pushes and pops the flag stack once, as TextCommand.replaceText also
 * does, so isFlagStackEmpty is false only while a step is being applied. getInstance gives a
 * shared instance, though the public constructor also allows separate ones.
 */
package app.undo;

import android.util.Pair;

import java.util.LinkedList;
import java.util.Stack;

import app.command.StartStopListener;
import app.util.LogUtils;

public class CommandQueue {

    /**
     * updateFlag compares against these values, so flagUndo (false) means push and flagRedo (true)
     * means pop.
     */
    public static boolean flagUndo = false;
    public static boolean flagRedo = true;
    private LinkedList<StartStopListener> commands;
    private Stack<Boolean> flags;
    private StartStopListener currentCommand;
    private int pointer;
    /**
     * 0 after construction or clear, 1 after an undo, 2 after a redo.
     */
    private int lastOperation;

    private void clearCommands() {
        this.commands.clear();
    }

    private static volatile CommandQueue instance;

    public static CommandQueue getInstance() {
        if (instance == null) {
            synchronized (CommandQueue.class) {
                if (instance == null) {
                    instance = new CommandQueue();
                }
            }
        }
        return instance;
    }

    public CommandQueue() {
        this.commands = new LinkedList<>();
        this.flags = new Stack<>();
        this.pointer = -1;
        this.lastOperation = 0;
    }

    private boolean offerCommand(StartStopListener command) {
        this.flags.clear();
        LogUtils.debug("CommandQueue", "---offerQueue---");
        boolean isOk = false;
        if (this.commands.offer(command)) {
            isOk = true;
            resetPointer();
        } else {
            LogUtils.debug("CommandQueue", "offerQueue return false");
        }
        return isOk;
    }

    private boolean pollFirstCommand() {
        return this.commands.pollFirst() != null;
    }

    private boolean pollLastCommand() {
        return this.commands.pollLast() != null;
    }

    private void resetPointer() {
        this.pointer = this.commands.size() - 1;
        LogUtils.debug("CommandQueue", "resetPointer : pointer=" + this.pointer);
    }

    public boolean addCommand(StartStopListener command) {
        LogUtils.debug("CommandQueue", "addCommand : pointer=" + this.pointer);
        // Pointer -1 means every entry was undone, so the whole history is dropped. Otherwise
        // entries after the pointer are removed; for example, size 3 with pointer 0 trims to size
        // 1 before appending, leaving pointer at 1.
        if (this.pointer == -1) {
            clearCommands();
        } else {
            int i = this.pointer;
            if (i >= 0) {
                while (this.pointer < this.commands.size() - 1) {
                    pollLastCommand();
                }
            }
        }
        // At ten entries the oldest is evicted first, so size never exceeds ten and offerCommand
        // leaves the pointer at index 9.
        if (this.commands.size() == 10) {
            pollFirstCommand();
        }
        return offerCommand(command);
    }

    public void clear() {
        LogUtils.debug("CommandQueue", "clear deque, mPointer = -1");
        this.commands.clear();
        this.flags.clear();
        this.pointer = -1;
        this.currentCommand = null;
        this.lastOperation = 0;
    }

    public int getLastOperation() {
        return this.lastOperation;
    }

    public Pair<Boolean, Boolean> getCurrentCommandState() {
        int i = this.pointer;
        // A pointer out of range (such as -1 after undoing everything) or an entry that is not a
        // TextCommand yields (false, false).
        if (i < 0 || i >= this.commands.size()) {
            return new Pair<>(false, false);
        }
        StartStopListener command = this.commands.get(this.pointer);
        if (command instanceof TextCommand) {
            return ((TextCommand) command).getStyleState();
        }
        return new Pair<>(false, false);
    }

    public boolean canRedo() {
        LogUtils.debug("CommandQueue", "isCanRedo deque size:" + this.commands.size() + ", pointer:" + this.pointer);
        return this.commands.size() > 0 && this.pointer < this.commands.size() - 1;
    }

    public boolean canUndo() {
        LogUtils.debug("CommandQueue", "isCanUndo deque size:" + this.commands.size() + ", pointer:" + this.pointer);
        return this.commands.size() > 0 && this.pointer > -1;
    }

    public boolean isFlagStackEmpty() {
        return this.flags.size() == 0;
    }

    public boolean redoCommand() {
        LogUtils.debug("CommandQueue", "reDoCommand : pointer=" + this.pointer);
        // Redo targets index pointer + 1, so pointer -1 redoes the first entry; a null slot fails
        // the instanceof test and returns false.
        if (this.pointer >= -1 && this.pointer < this.commands.size() - 1) {
            StartStopListener redoCommand = this.commands.get(this.pointer + 1);
            if (!(redoCommand instanceof StartStopListener)) {
                return false;
            }
            updateFlag(flagUndo);
            this.currentCommand = redoCommand;
            this.currentCommand.onStop();
            this.pointer++;
            updateFlag(flagRedo);
            this.lastOperation = 2;
            return true;
        }
        LogUtils.error("CommandQueue", "reDoCommand :IndexOutOfBoundsException");
        return false;
    }

    /**
     * Pushes and pops must pair up: a flagRedo call on an empty stack makes Stack.pop throw
     * EmptyStackException.
     */
    public void updateFlag(boolean flag) {
        if (flag == flagUndo) {
            this.flags.push(true);
        } else if (flag == flagRedo) {
            this.flags.pop();
        }
        LogUtils.debug("CommandQueue", "flag size:" + this.flags.size());
    }

    public void restoreSelection() {
        StartStopListener startStopListener = this.currentCommand;
        if (startStopListener instanceof TextCommand) {
            ((TextCommand) startStopListener).restoreSelection();
        }
    }

    public boolean undoCommand() {
        LogUtils.debug("CommandQueue", "unDoCommand : pointer=" + this.pointer);
        // Undo applies the entry at the pointer itself, then moves the pointer back one.
        if (this.pointer >= 0 && this.pointer < this.commands.size()) {
            StartStopListener undoCommand = this.commands.get(this.pointer);
            if (!(undoCommand instanceof StartStopListener)) {
                return false;
            }
            updateFlag(flagUndo);
            this.currentCommand = undoCommand;
            this.currentCommand.onStart();
            this.pointer--;
            updateFlag(flagRedo);
            this.lastOperation = 1;
            return true;
        }
        LogUtils.error("CommandQueue", "unDoCommand :IndexOutOfBoundsException");
        return false;
    }
}
