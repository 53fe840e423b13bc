// Stand-in for the Paper server API, not Minecraft: present only so that a plug-in sees a Paper server.
package com.destroystokyo.paper;

public class ParticleBuilder {
}
