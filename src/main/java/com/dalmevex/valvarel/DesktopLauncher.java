package com.dalmevex.valvarel;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import valvarel.App;
import valvarel.Backend;
import valvarel.Generator;

import galmetia.AppWrapper;

/**
 * The desktop start, in a portrait window. No platform service is set, so App serves with its
 * universal ones. With the argument "generate" it converts gamegen/input/tape.png under the
 * working directory into gamegen/output/blocks.xml and exits.
 */
public final class DesktopLauncher
{
    public static void main(String[] args)
    {
        final boolean generate = args.length > 0 && args[0].equals("generate");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Valvarel");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new AppWrapper(new AppWrapper.ApplicationBuilder()
        {
            @Override
            public final AppWrapper.Application build()
            {
                App app = new App(new Backend());
                if (generate) new Generator().generate(app);
                return app;
            }
        }), config);
    }
}
