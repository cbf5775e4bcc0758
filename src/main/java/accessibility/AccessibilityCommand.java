/*
 * Contract for handling accessibility commands on a view. perform receives a Command whose
 * concrete subclass names the request, and whose optional extras Bundle carries its arguments.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;

/**
 * 模块无障碍接口
 */

public interface AccessibilityCommand {

    boolean perform(View view, Command command);

    /**
     * 无障碍命令数据结构类
     */
    abstract class Command {
        /**
         * Package-private, so code in this package reads it directly; it stays null unless
         * setExtras is called.
         */
        Bundle extras;

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    final class ShowAction extends Command {
    }

    final class DismissAction extends Command {
    }

    final class HoverAction extends Command {
    }

    final class SetTextAction extends Command {
    }

    final class ClickAction extends Command {
    }

    final class FocusAction extends Command {
    }

    final class ScrollAction extends Command {
    }
}
