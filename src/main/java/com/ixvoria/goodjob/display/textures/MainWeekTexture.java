/*
 * A week texture that adds nothing of its own: it hands the build info and the precalculated data
 * straight to MainFarTexture, so every bit of its drawing comes from that parent class.
 */
package com.ixvoria.goodjob.display.textures;

//-----------------------------------------------------------------------------------------------------------------
//
//                                   class MainWeekTexture
//
//-----------------------------------------------------------------------------------------------------------------
class MainWeekTexture extends MainFarTexture 
{
    // ---------------------------------------------------------------------------
    //                                    Constructeur/Init
    // ---------------------------------------------------------------------------
    MainWeekTexture(TextureBuildInfo info,
            TexturePrecalcInfo textureInfo)
    {
        super(info, textureInfo);
    }
}
