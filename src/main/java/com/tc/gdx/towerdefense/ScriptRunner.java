/*
 * Interprets one event script. setScript turns the flat lines into a tree of Vector nodes, load
 * reads the trigger header, and update, called repeatedly, starts the script when its condition
 * expression holds and then steps it with runNodes. Sequential nodes walk their children one
 * position at a time, parallel nodes give every child a turn, and control opcodes for blocks,
 * loops and if/else move the position. A command finishes through runCommand, which follows its
 * stored path from the root through completePath, marking it done and advancing or completing each
 * enclosing node; some commands instead hand the runner to BattleManager.waitFor and return
 * unfinished.
 */
package com.tc.gdx.towerdefense;

import java.util.Vector;

/**
 * Runs one event script as a tree of nodes built by setScript. Each command array holds a status
 * at [0] (0 pending, 1 started, 2 done), an index into paths at [1] naming its path, and the
 * script line from [2] on, so [2] is the opcode and [3] onward its arguments.
 */
public final class ScriptRunner {
  /**
   * Static, so opcode 36 in any runner overwrites the one shared value.
   */
  static int delayTicks;
  /**
   * Index into ScriptEval.eventFlags that gates this runner, or negative for none; while that flag
   * is nonzero update does nothing.
   */
  public int flagIndex;
  /**
   * Root node built by setScript; it is sequential and its top-level paths start at "|3".
   */
  Vector root;
  /**
   * Header lines read by load, where [1], [2] and [3] are lookup ids; load clears the field when
   * done.
   */
  short[] script;
  /**
   * 0 selects the scene tables and 1 the global tables for every lookup.
   */
  byte scope;
  /**
   * Path strings of every command in build order; a command's [1] indexes this list.
   */
  Vector paths;
  /**
   * True from the moment the condition passes until the tree completes or opcode 32 sets dirty.
   */
  boolean running;
  /**
   * Set by opcode 32 so that update ends the run after the current step, even when the tree is
   * unfinished.
   */
  boolean dirty;
  boolean enabled;
  public boolean loaded;
  private String conditionExpression;
  private int conditionType;

  public ScriptRunner() {
    paths = new Vector();
    root = new Vector();
    dirty = false;
    enabled = true;
  }

  // A node is a Vector: [0] mode, [1] state, [2] current position, then its children.
  private short completePath(Vector node, String path) {
    // Consumes the first path component, which is the index of the child to act on, and returns 2
    // when this node is complete afterwards; an empty node counts as complete. For example, path
    // "|4|5" reads target 4 here and passes "|5" to the child at index 4.
    int state;
    if(node.size() <= 0) {
      state = 2;
    } else {
      int end = path.indexOf('|', 1);
      if(end == -1) {
        end = path.length();
      }

      int mode = ScriptEval.getIntValue((String)node.elementAt(0));
      int target = ScriptEval.getIntValue(path.substring(1, end));
      // Parallel node: the targeted child is marked or recursed into, then the node is complete
      // only when every child between the opener at 3 and the closer at the end is done.
      switch(mode) {
      case 0:
        state = 2;

        for(int index = 4; index < node.size() - 1; ++index) {
          Object item = node.elementAt(index);
          if(item instanceof Vector) {
            Vector child = (Vector)item;
            if(index == target) {
              if(this.completePath(child, path.substring(end, path.length())) != 2) {
                state = 0;
              }
            } else if(ScriptEval.getIntValue((String)child.elementAt(1)) != 2) {
              state = 0;
            }
          } else {
            short[] command = (short[])item;
            if(index == target) {
              command[0] = 2;
            }

            if(command[0] != 2) {
              state = 0;
            }
          }
        }

        node.setElementAt("" + state, 1);
        break;
      // Sequential node: finishing the targeted child bumps the position by one from its current
      // value, not from target, and finishing the last element, the closer, completes the node.
      case 1: {
        Object item = node.elementAt(target);
        if(item instanceof Vector) {
          if(this.completePath((Vector)item, path.substring(end, path.length())) == 2) {
            node.setElementAt("" + (ScriptEval.getIntValue((String)node.elementAt(2)) + 1), 2);
            if(target == node.size() - 1) {
              node.setElementAt("2", 1);
              state = 2;
            } else {
              state = 0;
            }
          } else {
            state = 0;
          }
        } else {
          node.setElementAt("" + (ScriptEval.getIntValue((String)node.elementAt(2)) + 1), 2);
          ((short[])node.elementAt(target))[0] = 2;
          if(target == node.size() - 1) {
            node.setElementAt("2", 1);
            state = 2;
          } else {
            state = 0;
          }
        }
        break;
      }
      default:
        state = 2;
      }
    }

    return (short)state;
  }

  /**
   * Returns the index of the closer that balances the opener at start, counting nested openers of
   * the same kind, or -1 if there is none. For example, opcodes 251, 251, 250, 250 from start 0
   * give depths 1, 2, 1, 0 and return 3.
   */
  private static int findMatchingEnd(short[][] lines, int start, short open, short close) {
    int depth = 0;

    for(; start < lines.length; ++start) {
      short code = lines[start][0];
      if(code == open) {
        ++depth;
      } else if(code == close && --depth == 0) {
        return start;
      }
    }

    return -1;
  }

  /**
   * Finds the first else marker (247) among this node's own commands, opener included; else
   * markers inside nested blocks sit inside child Vectors and are skipped.
   */
  private static int findElseIndex(Vector node) {
    for(int index = 3; index < node.size(); ++index) {
      Object item = node.elementAt(index);
      if(!(item instanceof Vector) && ((short[])item)[2] == 247) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Prepends a pending status and the index of the path in paths, so the line itself starts at
   * [2].
   */
  private void addNode(Vector node, String path, short[] line) {
    short[] command = new short[line.length + 2];
    command[0] = 0;
    // paths only grows, so each command's index stays unique and runCommand can find it later.
    this.paths.addElement(path);
    command[1] = (short)(this.paths.size() - 1);
    System.arraycopy(line, 0, command, 2, line.length);
    node.addElement(command);
  }

  private Vector buildTree(short[][] lines, int start, int end, String path, int mode) {
    // Tracks the Vector index the next element will land in, which is also its path component.
    int position = 3;
    Vector node = new Vector();
    node.addElement("" + mode);
    node.addElement("0");
    node.addElement("3");
    if(start > 0) {
      StringBuilder builder = new StringBuilder(String.valueOf(path)).append("|");
      position = 3 + 1;
      this.addNode(node, builder.append(3).toString(), lines[start - 1]);
    }

    while(start < end) {
      StringBuilder builder = new StringBuilder(String.valueOf(path)).append("|");
      int next = position + 1;
      String childPath = builder.append(position).toString();
      int blockEnd;
      switch(lines[start][0]) {
      // 249 opens a parallel block ended by 248; 251, 253 and 255 open sequential blocks ended by
      // 250, 252 and 254.
      case 249:
        blockEnd = findMatchingEnd(lines, start, (short)249, (short)248);
        node.addElement(this.buildTree(lines, start + 1, blockEnd + 1, childPath, 0));
        // Jumps to the closer, which the child already holds; the ++start below then moves past
        // it.
        start = blockEnd;
        break;
      case 251:
        blockEnd = findMatchingEnd(lines, start, (short)251, (short)250);
        node.addElement(this.buildTree(lines, start + 1, blockEnd + 1, childPath, 1));
        start = blockEnd;
        break;
      case 253:
        blockEnd = findMatchingEnd(lines, start, (short)253, (short)252);
        node.addElement(this.buildTree(lines, start + 1, blockEnd + 1, childPath, 1));
        start = blockEnd;
        break;
      case 255:
        blockEnd = findMatchingEnd(lines, start, (short)255, (short)254);
        node.addElement(this.buildTree(lines, start + 1, blockEnd + 1, childPath, 1));
        start = blockEnd;
        break;
      default:
        this.addNode(node, childPath, lines[start]);
      }

      ++start;
      position = next;
    }

    return node;
  }

  /**
   * Runs a command only while it is pending and marks it started first, so later passes over a
   * parallel block skip it; ordinary opcodes fall through to runCommand at the end and finish at
   * once.
   */
  private void execute(short[] command) {
    if(command[0] == 0) {
      command[0] = 1;
      switch(command[2]) {
      case 1: {
        short[] point = this.lookupArray(command[3]);
        BattleManager.cameraTargetX = point[0];
        BattleManager.cameraTargetY = point[1];
        BattleManager.cameraMoving = true;
        // Returning here skips runCommand, so the command stays started and its sequence holds on
        // it; BattleManager gets this runner and the path index.
        BattleManager.waitFor(this, command[1]);
        return;
      }
      case 2: {
        int type = this.lookupInt(command[3]);
        int x = this.lookupInt(command[4]);
        int y = this.lookupInt(command[5]);
        int flip = this.lookupInt(command[6]) == 0 ? 0 : 1;
        int animation = this.lookupInt(command[7]);
        int repeat = this.lookupInt(command[8]);
        int layerMode = this.lookupInt(command[9]);
        int duration = this.lookupInt(command[10]);
        // Layer defaults to y + 1016; mode 0 gives y + 1000, mode 1 a fixed 2000 and mode 2 zero.
        // For example, y 100 with mode 3 draws on layer 1116.
        int layer = y + 1000 + 16;
        switch(layerMode) {
        case 0:
          layer = y + 1000;
          break;
        case 1:
          layer = 2000;
          break;
        case 2:
          layer = 0;
          break;
        default:
          break;
        }
        EffectManager.addEffectWithGroup(x, y, type, flip, layer, animation, duration, repeat);
        break;
      }
      case 3:
        EffectManager.removeByGroup(this.lookupInt(command[3]));
        break;
      // Reads type from [3] and the rest from [5] on, and layer mode 0 keeps y + 1016 instead of y
      // + 1000.
      case 4: {
        int type = this.lookupInt(command[3]);
        int x = this.lookupInt(command[5]);
        int y = this.lookupInt(command[6]);
        int flip = this.lookupInt(command[7]) == 0 ? 0 : 1;
        int animation = this.lookupInt(command[8]);
        int repeat = this.lookupInt(command[9]);
        int layerMode = this.lookupInt(command[10]);
        int duration = this.lookupInt(command[11]);
        int layer = y + 1000 + 16;
        switch(layerMode) {
        case 0:
          break;
        case 1:
          layer = 2000;
          break;
        case 2:
          layer = 0;
          break;
        default:
          break;
        }
        EffectManager.addEffectWithGroup(x, y, type, flip, layer, animation, duration, repeat);
        break;
      }
      case 5: {
        short[] ids = this.lookupArray(command[3]);
        // Clears every flag, then enables only the slots whose index appears in ids; ids outside
        // the array enable nothing, and a null array leaves all flags off.
        for(int slot = 0; slot < GameController.enabledFlags.length; ++slot) {
          GameController.enabledFlags[slot] = false;
        }
        if(ids != null) {
          for(int index = 0; index < ids.length; ++index) {
            for(int slot = 0; slot < GameController.enabledFlags.length; ++slot) {
              if(ids[index] == slot) {
                GameController.enabledFlags[slot] = true;
                break;
              }
            }
          }
        }
        break;
      }
      case 6:
        BattleManager.overlayOn = this.lookupFlag(command[3]);
        switch(this.lookupInt(command[4])) {
        case 0:
          BattleManager.overlayColor = -2013265920;
          break;
        case 1:
          BattleManager.overlayColor = -1996554240;
          break;
        default:
          BattleManager.overlayColor = -1996488705;
          break;
        }
        // Duration codes 0, 1 and 2 map to 0, 3000 and 5000 ms; any other code leaves the previous
        // duration.
        switch(this.lookupInt(command[5])) {
        case 0:
          BattleManager.overlayDuration = 0;
          break;
        case 1:
          BattleManager.overlayDuration = 3000;
          break;
        case 2:
          BattleManager.overlayDuration = 5000;
          break;
        default:
          break;
        }
        break;
      case 7:
        GameController.setFlash(this.lookupInt(command[3]), this.lookupInt(command[4]));
        break;
      case 8:
        GameState.mode = this.lookupInt(command[3]);
        break;
      case 9:
        GameConfig.option = this.lookupInt(command[3]);
        break;
      case 32: {
        // Writes this runner's own event flag and sets dirty so update ends the run after this
        // step; a nonzero value also blocks future runs through the gate in update.
        int value = this.lookupInt(command[3]);
        if(this.flagIndex >= 0) {
          ScriptEval.eventFlags[this.flagIndex] = (byte)value;
        }
        if(BattleManager.recordFlags) {
          SaveManager.saveRecords();
        }
        this.dirty = true;
        break;
      }
      case 33:
        this.lookupInt(command[3]);
        this.lookupInt(command[4]);
        this.lookupInt(command[5]);
        this.lookupString(command[6]);
        this.lookupString(command[7]);
        break;
      case 34:
        SceneLoader.needsReload = this.lookupFlag(command[3]);
        break;
      case 35:
        ScriptEval.setVariable(this.lookupString(command[3]), this.lookupString(command[4]));
        break;
      case 36:
        delayTicks = this.lookupInt(command[3]);
        break;
      case 37:
        this.lookupFlag(command[3]);
        this.lookupString(command[4]);
        ScriptEval.split(this.lookupString(command[5]), ",");
        break;
      case 38:
        GameState.reset();
        break;
      case 39: {
        // Stores the random value as a decimal string under the variable named by [3].
        int value = DrawTools.randomRange(this.lookupInt(command[4]), this.lookupInt(command[5]));
        ScriptEval.setVariable(this.lookupString(command[3]), new StringBuilder(String.valueOf(value)).toString());
        break;
      }
      case 40:
        GameScreen.showMessage(ScriptEval.split(this.lookupString(command[3]), "/"));
        break;
      case 41:
        if(Progress.isCompleted(this.lookupInt(command[3]))) {
          BattleManager.showResult();
          GameScreen.setState((byte) 15, 1);
          SoundManager.playEffect(SoundManager.effectFiles[29]);
        }
        break;
      case 42: {
        // resets another scene script
        int index = this.lookupInt(command[3]);
        // Clears that runner's event flag when it has one and rewinds its whole tree, so it can
        // trigger again.
        if(SceneLoader.sceneUnits[index].flagIndex >= 0) {
          ScriptEval.eventFlags[SceneLoader.sceneUnits[index].flagIndex] = 0;
        }
        SceneLoader.sceneUnits[index].resetNodes(SceneLoader.sceneUnits[index].root);
        break;
      }
      case 43:
        this.lookupString(command[3]);
        this.lookupInt(command[4]);
        break;
      case 44:
        Hud.mode = 1;
        break;
      case 45:
        BattleManager.waitFor(this, command[1]);
        BattleManager.showResult();
        GameController.busy = false;
        break;
      case 46:
        BattleManager.waitFor(this, command[1]);
        BattleManager.showLoseScreen();
        GameController.busy = false;
        break;
      case 47:
        Hud.highlight = true;
        break;
      case 64:
        BattleManager.enemyPaths = new short[this.lookupInt(command[3])][][];
        break;
      case 65:
        BattleManager.loadPath(this.lookupInt(command[3]), this.lookupArray(command[4]));
        BattleManager.loadRoutes(new short[1]);
        BattleManager.createCarrot();
        BattleManager.showPathStart();
        break;
      case 66: {
        int id = this.lookupInt(command[3]);
        int num = this.lookupInt(command[4]);
        int path = this.lookupInt(command[5]);
        BattleManager.addWave(id, num, path);
        System.out.println("id = " + id + ", num = " + num + ", path = " + path);
        break;
      }
      case 67:
        BattleManager.spareResult = false;
        BattleManager.waitFor(this, command[1]);
        BattleManager.buildEnemyWaves();
        BattleManager.hitCarrot();
        return;
      case 68: {
        short[] point = this.lookupArray(command[3]);
        BattleManager.cameraTargetX = point[0];
        BattleManager.cameraTargetY = point[1];
        break;
      }
      case 69:
        BattleManager.clampCamera();
        break;
      case 70:
        switch(this.lookupInt(command[3])) {
        case 0:
          BattleManager.startDemoBuild();
          BattleManager.menuOpened = true;
          break;
        case 1:
          BattleManager.startDemoUpgrade();
          BattleManager.menuOpened = true;
          break;
        case 2:
          BattleManager.waitFor(this, command[1]);
          BattleManager.startIntroScene();
          return;
        case 3:
          BattleManager.openSkillMenu();
          BattleManager.menuOpened = true;
          break;
        default:
          break;
        }
        break;
      case 71:
        BattleManager.waitFor(this, command[1]);
        BattleManager.waitWaveClear = true;
        BattleManager.enemiesOnField = true;
        BattleManager.markWavePassed();
        return;
      case 72:
        BattleManager.recordFlags = true;
        break;
      case 74:
        BattleManager.showTowerInfo(this.lookupInt(command[3]));
        break;
      case 76:
        BattleManager.placeStartTowers(this.lookupInt(command[3]), this.lookupArray(command[4]));
        break;
      case 96: {
        boolean value = this.lookupFlag(command[3]);
        short[] ids = this.lookupArray(command[4]);
        for(int unit = 0; unit < GameUi.getButtonCount(); ++unit) {
          for(int index = 0; index < ids.length; ++index) {
            if(GameUi.getButton(unit).buttonId == ids[index]) {
              GameUi.getButton(unit).enabled = value;
            }
          }
        }
        break;
      }
      case 97: {
        BattleManager.guideType = (byte)this.lookupInt(command[3]);
        short[] values = this.lookupArray(command[4]);
        BattleManager.guidePosition[0] = values[0];
        BattleManager.guidePosition[1] = values[1];
        GameController.buttons[0].set(0, values[2], values[3], values[4], values[5], 0);
        break;
      }
      case 98:
        BattleManager.guideVisible = this.lookupFlag(command[3]);
        break;
      case 99: {
        BattleManager.markerType = (byte)this.lookupInt(command[3]);
        short[] values = this.lookupArray(command[4]);
        for(int index = 0; index < BattleManager.markerValues.length; ++index) {
          BattleManager.markerValues[index] = values[index];
        }
        BattleManager.taskBlocking = true;
        BattleManager.taskStep = 0;
        break;
      }
      case 100:
        BattleManager.targetTowerKey = this.lookupString(command[3]);
        BattleManager.targetTile = this.lookupArray(command[4]);
        BattleManager.waitTowerBuilt = true;
        BattleManager.waitFor(this, command[1]);
        return;
      case 102:
        BattleManager.spareSwitch = this.lookupFlag(command[3]);
        BattleManager.arrowDirection = (byte)this.lookupInt(command[4]);
        break;
      case 103:
        BattleManager.waitButtonId = (short)this.lookupInt(command[3]);
        BattleManager.waitButton = true;
        BattleManager.waitFor(this, command[1]);
        return;
      case 104: {
        short[] values = this.lookupArray(command[3]);
        BattleManager.gold = values[0];
        // Gold is replaced by values[0], while hp grows by values[2] but never beyond maxHp; hp 8,
        // maxHp 10 and values[2] 5 give 10.
        BattleManager.hp = Math.min(values[2] + BattleManager.hp, BattleManager.maxHp);
        break;
      }
      case 105: {
        boolean value = this.lookupFlag(command[3]);
        short[] ids = this.lookupArray(command[4]);
        for(int unit = 0; unit < GameUi.getButtonCount(); ++unit) {
          for(int index = 0; index < ids.length; ++index) {
            if(GameUi.getButton(unit).buttonId == ids[index]) {
              GameUi.getButton(unit).locked = value;
            }
          }
        }
        break;
      }
      case 106:
        BattleManager.lockedTile = new short[2];
        BattleManager.lockedTile = this.lookupArray(command[3]);
        // A (0, 0) tile means no locked tile and is stored as null.
        if(BattleManager.lockedTile[0] == 0 && BattleManager.lockedTile[1] == 0) {
          BattleManager.lockedTile = null;
        }
        break;
      case 107:
        BattleManager.waitTileSelect = true;
        BattleManager.waitFor(this, command[1]);
        return;
      case 108:
        BattleManager.waitStatsLow = true;
        BattleManager.statLimits[0] = (short)this.lookupInt(command[3]);
        BattleManager.statLimits[1] = (short)this.lookupInt(command[4]);
        BattleManager.statLimits[2] = (short)this.lookupInt(command[5]);
        BattleManager.waitFor(this, command[1]);
        return;
      case 109: {
        int slot = this.lookupInt(command[3]);
        int value = this.lookupInt(command[4]);
        ScriptEval.eventFlags[slot] = (byte)value;
        break;
      }
      case 110:
        BattleManager.startTeach(this.lookupInt(command[3]), this.lookupInt(command[4]));
        BattleManager.waitFor(this, command[1]);
        return;
      default:
        break;
      }

      this.runCommand(command[1]);
    }
  }

  /**
   * scope selects the scene tables for 0 and the global tables for 1. Any other value passes
   * null tables to ScriptEval.
   */
  private boolean lookupFlag(short id) {
    return ScriptEval.resolveBool(id, this.getStringTable());
  }

  private String lookupString(short id) {
    return ScriptEval.resolveText(id, this.getStringTable());
  }

  private short[] lookupArray(short id) {
    // Uses the grid table of the current scope; any other scope passes null.
    short[][] grid = null;
    switch(this.scope) {
    case 0:
      grid = SceneLoader.sceneGrid;
      break;
    case 1:
      grid = SceneLoader.globalGrid;
    }

    return ScriptEval.resolveArray(id, grid);
  }

  /**
   * Resolves id against both the name table and the value table of the current scope.
   */
  final int lookupInt(short id) {
    String[] names = this.getStringTable();
    int[] values = null;
    switch(this.scope) {
    case 0:
      values = SceneLoader.valueTable;
      break;
    case 1:
      values = SceneLoader.globalValues;
    }

    return ScriptEval.resolveValue(id, names, values);
  }

  /**
   * Rewinds a node and all its descendants: state back to 0, position back to 3 and every command,
   * opener and closer included, back to pending; the mode at [0] is kept.
   */
  private void resetNodes(Vector node) {
    for(int index = 0; index < node.size(); ++index) {
      Object item = node.elementAt(index);
      switch(index) {
      case 0:
        break;
      case 1:
        node.setElementAt("0", 1);
        break;
      case 2:
        node.setElementAt("3", 2);
        break;
      default:
        if(item instanceof Vector) {
          this.resetNodes((Vector)item);
        } else {
          ((short[])item)[0] = 0;
        }
      }
    }

  }

  private String[] getStringTable() {
    String[] names;
    switch(this.scope) {
    case 0:
      names = SceneLoader.dataTable;
      break;
    case 1:
      names = SceneLoader.globalNames;
      break;
    default:
      names = null;
    }

    return names;
  }

  /**
   * Reads the header: [1] gives the gating flag index, [2] a line whose text after the first space
   * is split on commas, and [3] the loaded flag. Only a first part of "expression" makes update
   * test parts[1]; any other trigger leaves conditionType at -1, which update never starts. script
   * is nulled at the end, so load must run once, after script is assigned.
   */
  public final void load() {
    this.flagIndex = this.lookupInt(this.script[1]);
    String header = this.lookupString(this.script[2]);
    // With no space indexOf gives -1, so the whole header is split.
    int space = header.indexOf(' ');
    String[] parts = ScriptEval.split(header.substring(space + 1, header.length()), ",");
    if(parts[0].equals("expression")) {
      this.conditionType = 0;
      this.conditionExpression = parts[1];
    } else {
      this.conditionType = -1;
    }

    this.loaded = this.lookupFlag(this.script[3]);
    this.script = null;
  }

  /**
   * Completes the command whose path is paths[index], walking down from the root.
   */
  public final void runCommand(int index) {
    this.completePath(this.root, (String)this.paths.elementAt(index));
  }

  /**
   * Steps the tree from the given node. The while loop repeats only through continue, when a
   * control opcode moves the position or a sequential node descends into a child, so along a
   * sequence at most one ordinary command runs per call.
   */
  final void runNodes(Vector nodes) {
    Vector current = nodes;

    while(current.size() > 0 && ScriptEval.getIntValue((String)current.elementAt(1)) != 2) {
      switch(ScriptEval.getIntValue((String)current.elementAt(0))) {
      case 0:
        // Parallel node: every child between the opener and the closer gets a turn on each call.
        for(int index = 4; index < current.size() - 1; ++index) {
          Object item = current.elementAt(index);
          if(item instanceof Vector) {
            this.runNodes((Vector)item);
          } else {
            this.execute((short[])item);
          }
        }
        break;
      case 1: {
        int position = ScriptEval.getIntValue((String)current.elementAt(2));
        // A child block is entered by making it current, and its own position then decides what
        // runs.
        Object item = current.elementAt(position);
        if(item instanceof Vector) {
          current = (Vector)item;
          continue;
        }

        short[] command = (short[])item;
        switch(command[2]) {
        // Else marker reached while running the true branch: the position jumps to the closer and
        // completes it, which skips the else branch and finishes the if block.
        case 247: {
          int last = current.size() - 1;
          current.setElementAt("" + last, 2);
          this.runCommand(((short[])current.elementAt(last))[1]);
          break;
        }
        // Closers finish their node through completePath, which also advances the enclosing node.
        case 248:
        case 250:
        case 254:
          current.setElementAt("" + (ScriptEval.getIntValue((String)current.elementAt(2)) + 1), 2);
          this.runCommand(((short[])item)[1]);
          break;
        // Plain block openers step past themselves without being marked done.
        case 249:
        case 251:
          current.setElementAt("" + (ScriptEval.getIntValue((String)current.elementAt(2)) + 1), 2);
          continue;
        // The loop closer sends the position back to the loop opener at 3, so the condition is
        // tested again.
        case 252:
          current.setElementAt(new StringBuilder().append(3).toString(), 2);
          continue;
        // Loop opener: when the flag holds, the loop body is rewound to pending and runs from
        // index 4; otherwise the position jumps to the closer and the loop completes.
        case 253: {
          if(this.lookupFlag(command[3])) {
            this.resetNodes(current);
            current.setElementAt("" + (position + 1), 2);
            continue;
          }
          int last = current.size() - 1;
          current.setElementAt("" + last, 2);
          this.runCommand(((short[])current.elementAt(last))[1]);
          break;
        }
        // If opener: a true flag runs from the next index, a false one resumes just after the else
        // marker, and with no else marker the block jumps straight to its closer and completes.
        case 255: {
          int next;
          if(this.lookupFlag(command[3])) {
            next = position + 1;
          } else {
            next = findElseIndex(current);
            if(next == -1) {
              int last = current.size() - 1;
              current.setElementAt("" + last, 2);
              this.runCommand(((short[])current.elementAt(last))[1]);
              break;
            }
            ++next;
          }
          current.setElementAt("" + next, 2);
          continue;
        }
        default:
          this.execute((short[])item);
          break;
        }
        break;
      }
      default:
        break;
      }
      break;
    }
  }

  /**
   * The root is sequential and built with an empty path, so top-level commands get the paths "|3",
   * "|4" and so on.
   */
  public final void setScript(short[][] lines) {
    this.root = this.buildTree(lines, 0, lines.length, "", 1);
  }

  public final void update() {
    // A set event flag disables the runner; a runner with a negative flag index is never gated.
    if(this.flagIndex < 0 || ScriptEval.eventFlags[this.flagIndex] == 0) {
      if(!this.running) {
        // Only conditionType 0 starts a run, by evaluating the stored expression, and this is
        // checked only while no run is active.
        switch(this.conditionType) {
        case 0:
          if(ScriptEval.evalCondition(this.conditionExpression)) {
            this.running = true;
          }
          break;
        default:
          break;
        }
      }

      if(this.running) {
        this.runNodes(this.root);
        // A run ends when the tree completes or opcode 32 set dirty; the tree is rewound for
        // another trigger only while the flag is still clear, so a script that sets its own flag
        // stays finished.
        if(this.dirty || ScriptEval.getIntValue((String)this.root.elementAt(1)) == 2) {
          if(this.flagIndex < 0 || ScriptEval.eventFlags[this.flagIndex] == 0) {
            this.resetNodes(this.root);
          }

          this.running = false;
          this.dirty = false;
        }
      }

    }
  }
}
